/*
 * Wraps one UpdateIncidentResponseIdTypeData object found under the JSON key "data".
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Choice {
    @SerializedName("data")
    @Expose
    public UpdateIncidentResponseIdTypeData data
}
