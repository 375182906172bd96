package com.bradaria.plugins.servicenow.api;

import com.google.gson.annotations.SerializedName;

/**
 * A reference field of a ServiceNow record: the link to the referenced record and its sys_id.
 */
public class LinkValue {
    private String link;
    private String value;
    @SerializedName("display_value")
    private String displayValue;

    public String getLink() { return link; }
    public String getValue() { return value; }

    static String text(LinkValue linkValue) {
        if (linkValue == null) {
            return null;
        }
        return linkValue.displayValue != null ? linkValue.displayValue : linkValue.value;
    }
}
