/*
 * Top-level Gson model for an update request body, placing the payload under a "data" key.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateRequest {
    @SerializedName("data")
    @Expose
    public UpdateRequestData data
}
