/*
 * Gson model for a bare JSON object with only "id" and "type" strings.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateIncidentResponseIdTypeData {
    @SerializedName("id")
    @Expose
    public String id
    @SerializedName("type")
    @Expose
    public String type
}
