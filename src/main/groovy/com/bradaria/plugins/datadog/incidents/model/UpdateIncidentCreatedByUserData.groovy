/*
 * Gson model that unwraps the JSON "data" object holding the user who created a field, read as
 * UpdateIncidentResponseUserData.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateIncidentCreatedByUserData {
    @SerializedName("data")
    @Expose
    public UpdateIncidentResponseUserData data
}
