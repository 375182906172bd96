/*
 * Gson model for one notification-rule reference in a user list response; @SerializedName binds
 * each field to its JSON key.
 */
package com.bradaria.plugins.pagerduty

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UserListNotificationRule {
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
    /**
     * Declared with def, so its static type is Object, not String.
     */
    @SerializedName("html_url")
    @Expose
    def htmlUrl
}
