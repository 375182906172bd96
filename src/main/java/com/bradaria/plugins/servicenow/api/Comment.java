/*
 * Maps one comment record from JSON, with each field bound to the key named in its SerializedName
 * annotation. Every value, the creation time included, is kept as the raw String the server sent,
 * so nothing is parsed or checked on read. The setters let the same object be built by hand.
 */
package com.bradaria.plugins.servicenow.api;

import com.google.gson.annotations.SerializedName;

public class Comment {
    /**
     * Renaming a Java field is harmless, but changing an annotation string changes the JSON key
     * Gson looks for, and an unmatched key leaves the field null.
     */
    @SerializedName("sys_id")
    private String sysId;
    /**
     * Kept as text, so ordering or comparing times needs parsing first; no date handling happens
     * in this class.
     */
    @SerializedName("sys_created_on")
    private String sysCreatedOn;
    @SerializedName("name")
    private String name;
    @SerializedName("element_id")
    private String elementId;
    @SerializedName("sys_tags")
    private String sysTags;
    @SerializedName("value")
    private String value;
    @SerializedName("sys_created_by")
    private String sysCreatedBy;
    @SerializedName("element")
    private String element;

    public String getSysId() {
        return sysId;
    }

    public void setSysId(String sysId) {
        this.sysId = sysId;
    }

    public String getSysCreatedOn() {
        return sysCreatedOn;
    }

    public void setSysCreatedOn(String sysCreatedOn) {
        this.sysCreatedOn = sysCreatedOn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getElementId() {
        return elementId;
    }

    public void setElementId(String elementId) {
        this.elementId = elementId;
    }

    public String getSysTags() {
        return sysTags;
    }

    public void setSysTags(String sysTags) {
        this.sysTags = sysTags;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getSysCreatedBy() {
        return sysCreatedBy;
    }

    public void setSysCreatedBy(String sysCreatedBy) {
        this.sysCreatedBy = sysCreatedBy;
    }

    public String getElement() {
        return element;
    }

    public void setElement(String element) {
        this.element = element;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, so an unset field shows as 'null' rather than
        // being left out.
        return "Comment{" +
            "sysId='" + sysId + '\'' +
            ", sysCreatedOn='" + sysCreatedOn + '\'' +
            ", name='" + name + '\'' +
            ", elementId='" + elementId + '\'' +
            ", sysTags='" + sysTags + '\'' +
            ", value='" + value + '\'' +
            ", sysCreatedBy='" + sysCreatedBy + '\'' +
            ", element='" + element + '\'' +
            '}';
    }
}
