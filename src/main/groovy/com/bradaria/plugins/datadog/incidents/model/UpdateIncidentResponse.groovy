/*
 * Top-level Gson model for an update response, mapping the "data" object to ReqData and keeping
 * "included" as untyped objects.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateIncidentResponse {

    @SerializedName("data")
    @Expose
    public ReqData data
    @SerializedName("included")
    @Expose
    public List<Object> included = null

}
