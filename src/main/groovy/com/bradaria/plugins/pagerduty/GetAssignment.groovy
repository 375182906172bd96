/*
 * Pairs an assignment time, kept as an unparsed string, with the GetAssignee it names.
 */
package com.bradaria.plugins.pagerduty

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetAssignment {

    @SerializedName("at")
    @Expose
    public String at
    @SerializedName("assignee")
    @Expose
    public GetAssignee assignee

}
