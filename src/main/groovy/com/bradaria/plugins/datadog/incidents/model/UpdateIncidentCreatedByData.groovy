/*
 * Gson wrapper that nests one UpdateIncidentResponseIdTypeData under the JSON data key.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateIncidentCreatedByData {
    @SerializedName("data")
    @Expose
    public UpdateIncidentResponseIdTypeData data


}
