/*
 * Gson data holder for a team reference; each field mirrors its JSON key, with html_url read into
 * the camelCase htmlUrl.
 */
package com.bradaria.plugins.pagerduty

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateEscalationPolicyResponseTeam {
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
