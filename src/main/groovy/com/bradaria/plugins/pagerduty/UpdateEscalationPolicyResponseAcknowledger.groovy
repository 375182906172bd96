/*
 * Gson binds an acknowledger reference from an escalation-policy update response; the html_url key
 * maps to htmlUrl, and missing keys leave properties null.
 */
package com.bradaria.plugins.pagerduty

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateEscalationPolicyResponseAcknowledger {

    @SerializedName("id")
    @Expose
    String id
    @SerializedName("type")
    @Expose
    String type
    @SerializedName("summary")
    @Expose
    String summary
    @SerializedName("self")
    @Expose
    String self
    @SerializedName("html_url")
    @Expose
    String htmlUrl
}
