/*
 * Gson model for the state field, carrying type and value strings under those JSON keys.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateRequestState {
    @SerializedName("type")
    @Expose
    public String type
    @SerializedName("value")
    @Expose
    public String value

}
