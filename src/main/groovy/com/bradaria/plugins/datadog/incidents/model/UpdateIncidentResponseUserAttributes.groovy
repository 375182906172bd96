/*
 * Gson model for a user's JSON "attributes", with email, handle, icon, name and uuid all kept as
 * plain strings.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateIncidentResponseUserAttributes {
    @SerializedName("email")
    @Expose
    public String email
    @SerializedName("handle")
    @Expose
    public String handle
    @SerializedName("icon")
    @Expose
    public String icon
    @SerializedName("name")
    @Expose
    public String name
    @SerializedName("uuid")
    @Expose
    public String uuid
}
