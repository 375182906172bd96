/*
 * Pairs a ReqAttributes object with a type string under the JSON keys "attributes" and "type".
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ReqData {
    @SerializedName("attributes")
    @Expose
    ReqAttributes attributes

    @SerializedName("type")
    @Expose
    String type
}
