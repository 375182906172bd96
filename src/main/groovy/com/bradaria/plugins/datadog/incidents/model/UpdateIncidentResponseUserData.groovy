/*
 * Gson model for a user record, nesting the attributes object beside the user's id and type
 * strings.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateIncidentResponseUserData {
    @SerializedName("attributes")
    @Expose
    public UpdateIncidentResponseUserAttributes attributes
    @SerializedName("id")
    @Expose
    public String id
    @SerializedName("type")
    @Expose
    public String type
}
