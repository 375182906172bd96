/*
 * Wraps one UpdateIncidentResponseUserData object found under the JSON key "data".
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Commander {
    @SerializedName("data")
    @Expose
    public UpdateIncidentResponseUserData data
}
