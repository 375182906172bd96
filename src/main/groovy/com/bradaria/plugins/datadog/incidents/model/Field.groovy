/*
 * Wraps an UpdateIncidentResponseIdTypeData value under the JSON key data.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Field {
    @SerializedName("data")
    @Expose
    public UpdateIncidentResponseIdTypeData data
}
