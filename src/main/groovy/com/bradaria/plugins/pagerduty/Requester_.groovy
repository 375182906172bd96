/*
 * Gson maps a requester reference onto these properties, each bound to its JSON key by
 * SerializedName.
 */
package com.bradaria.plugins.pagerduty

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Requester_ {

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
    @SerializedName("avatar_url")
    @Expose
    String avatarUrl
    /**
     * Untyped, so Gson stores whatever JSON value arrives here: a string, number, map or null.
     */
    @SerializedName("job_title")
    @Expose
    def jobTitle
}
