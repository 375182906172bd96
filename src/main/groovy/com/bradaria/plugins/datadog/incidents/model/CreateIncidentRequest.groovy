/*
 * Gson request body for creating an incident.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CreateIncidentRequest {

    @SerializedName("data")
    @Expose
    public CreateIncidentRequestData data

    @SerializedName("type")
    public String type

}
