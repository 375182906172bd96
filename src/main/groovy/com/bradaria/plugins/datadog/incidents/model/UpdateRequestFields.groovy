/*
 * Gson model for the incident fields block, pairing a severity object and a state object.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateRequestFields {
    @SerializedName("severity")
    @Expose
    public UpdateRequestSeverity severity
    @SerializedName("state")
    @Expose
    public UpdateRequestState state

}
