/*
 * Maps the assignee reference inside a GetAssignment; it has the same five keys as
 * FirstTriggerLogEntry but is a separate type.
 */
package com.bradaria.plugins.pagerduty

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetAssignee {

    @SerializedName("id")
    @Expose
    public String id
    @SerializedName("type")
    @Expose
    public String type
    @SerializedName("summary")
    @Expose
    public String summary
    @SerializedName("self")
    @Expose
    public String self
    /**
     * Kept as a plain String, with no URL parsing here.
     */
    @SerializedName("html_url")
    @Expose
    public String htmlUrl

}
