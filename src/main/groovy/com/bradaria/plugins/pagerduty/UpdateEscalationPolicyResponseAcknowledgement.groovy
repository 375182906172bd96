/*
 * One acknowledgement of an incident: when it was made and who made it, mapped by Gson.
 */
package com.bradaria.plugins.pagerduty

import com.google.gson.annotations.SerializedName

class UpdateEscalationPolicyResponseAcknowledgement {
    @SerializedName("at")
    String at
    @SerializedName("acknowledger")
    UpdateEscalationPolicyResponseAcknowledger acknowledger
}
