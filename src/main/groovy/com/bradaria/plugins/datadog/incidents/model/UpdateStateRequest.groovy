/*
 * Gson request body for a state update, nesting everything under the top-level data key.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateStateRequest {
    @SerializedName("data")
    @Expose
    public UpdateStateRequestData data

}
