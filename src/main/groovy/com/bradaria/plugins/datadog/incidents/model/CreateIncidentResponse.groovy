/*
 * Gson model of the create-incident reply.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CreateIncidentResponse {

    /**
     * Filled from the reply's top-level "data" object, and left null when that key is absent.
     */
    @SerializedName("data")
    @Expose
    public CreateResponseData data

    /**
     * Stays null, not empty, when the reply has no "included" array.
     */
    @SerializedName("included")
    @Expose
    public List<CreateResponseIncluded> included = null

}
