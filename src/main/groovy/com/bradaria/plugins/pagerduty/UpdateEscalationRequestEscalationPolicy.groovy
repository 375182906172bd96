/*
 * Minimal id-and-type reference to an escalation policy, nested inside an incident update request
 * body.
 */
package com.bradaria.plugins.pagerduty

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateEscalationRequestEscalationPolicy {
    @SerializedName("id")
    @Expose
    String id
    @SerializedName("type")
    @Expose
    String type
}
