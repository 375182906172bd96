/*
 * A JSON-mapped reference whose snake_case key html_url becomes the htmlUrl property; Gson leaves
 * any property null when its key is absent.
 */
package com.bradaria.plugins.pagerduty

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Target {

    @SerializedName("id")
    @Expose
    String id
    @SerializedName("summary")
    @Expose
    String summary
    @SerializedName("type")
    @Expose
    String type
    @SerializedName("self")
    @Expose
    String self
    @SerializedName("html_url")
    @Expose
    String htmlUrl
}
