/*
 * Gson model for the severity field, written and read as a type string and a value string.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateRequestSeverity {
    @SerializedName("type")
    @Expose
    public String type
    @SerializedName("value")
    @Expose
    public String value

}
