/*
 * Incident update request body: incident id and type plus a nested escalation policy reference
 * written under the escalation_policy key.
 */
package com.bradaria.plugins.pagerduty

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateEscalationRequestIncident {
    @SerializedName("id")
    @Expose
    String id
    @SerializedName("type")
    @Expose
    String type
    @SerializedName("escalation_policy")
    @Expose
    UpdateEscalationRequestEscalationPolicy escalationPolicy
}
