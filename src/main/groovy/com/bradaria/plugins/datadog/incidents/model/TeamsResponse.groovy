/*
 * Gson model of a response that lists teams.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TeamsResponse {

    @SerializedName("data")
    @Expose
    public List<TeamDatum> data = null

    /**
     * Untyped, so Gson fills it with generic maps and lists.
     */
    @SerializedName("included")
    @Expose
    public List<Object> included = null


}
