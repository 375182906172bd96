/*
 * Gson model for a state update response, holding meta plus a list of Datum entries under data.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateStateResponse {

    @SerializedName("meta")
    @Expose
    private Meta meta
    @SerializedName("data")
    @Expose
    private List<Datum> data = null

}
