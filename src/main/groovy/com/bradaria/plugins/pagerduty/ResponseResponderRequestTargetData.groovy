/*
 * Gson fills this target from a response, including its list of nested IncidentsResponder entries.
 */
package com.bradaria.plugins.pagerduty

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ResponseResponderRequestTargetData {

    @SerializedName("type")
    @Expose
    String type
    @SerializedName("id")
    @Expose
    String id
    @SerializedName("summary")
    @Expose
    String summary
    /**
     * Stays null when the JSON has no incidents_responders key.
     */
    @SerializedName("incidents_responders")
    @Expose
    List<IncidentsResponder> incidentsResponders = null
}
