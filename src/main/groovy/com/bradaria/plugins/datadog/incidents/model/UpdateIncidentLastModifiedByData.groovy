/*
 * Gson model that unwraps the JSON "data" object holding the user who last modified a field.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateIncidentLastModifiedByData {
    @SerializedName("data")
    @Expose
    public UpdateIncidentResponseUserData data
}
