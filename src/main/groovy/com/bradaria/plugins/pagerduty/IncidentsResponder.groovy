/*
 * Gson model of one responder entry: who was asked, for which incident, by whom, and in what
 * state, with each field mapped from its snake_case JSON name.
 */
package com.bradaria.plugins.pagerduty

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class IncidentsResponder {
    @SerializedName("state")
    @Expose
    String state

    @SerializedName("user")
    @Expose
    User user

    @SerializedName("incident")
    @Expose
    GetIncident incident

    /**
     * Timestamps stay raw strings, so Gson performs no date parsing.
     */
    @SerializedName("updated_at")
    @Expose
    String updatedAt

    @SerializedName("message")
    @Expose
    String message

    @SerializedName("requester")
    @Expose
    Requester_ requester

    @SerializedName("requested_at")
    @Expose
    String requestedAt
}
