/*
 * Records one assignment on an incident: when it was made, as a raw string, and the nested
 * assignee object, each bound by Gson to a JSON key.
 */
package com.bradaria.plugins.pagerduty

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateEscalationPolicyResponseAssignment {

    /**
     *  An ISO8601 formatted time stamp indicating
     * when the assignment was made.
     */
    @SerializedName("at")
    @Expose
    String at

    @SerializedName("assignee")
    @Expose
    UpdateEscalationPolicyResponseAssignee assignee

}
