/*
 * Gson data holder for a referenced object: id, type, summary, self link and web URL, each bound
 * to its JSON key.
 */
package com.bradaria.plugins.pagerduty

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateEscalationPolicyResponseLastStatusChangeBy {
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
