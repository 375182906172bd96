/*
 * Holds a change request as Gson reads it, with sys_id and short_description mapped by
 * @SerializedName and the other fields by name. NoteChange uses its sys_id to address the update.
 * comments can be set but has no getter.
 */
package com.bradaria.plugins.servicenow.api;

import com.google.gson.annotations.SerializedName;

/**
 * A change request as ServiceNow returns it.
 */
public class Change {
    @SerializedName("sys_id")
    private String sysId;
    private String number;
    private String state;
    @SerializedName("short_description")
    private String shortDescription;
    private String comments;

    public String getSysId() { return sysId; }
    public String getNumber() { return number; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getShortDescription() { return shortDescription; }
    public void setShortDescription(String shortDescription) { this.shortDescription = shortDescription; }
    public void setComments(String comments) { this.comments = comments; }
}
