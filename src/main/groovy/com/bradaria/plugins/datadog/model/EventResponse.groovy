/*
 * Gson fills this from a JSON object with "event" and "status" keys.
 */
package com.bradaria.plugins.datadog.model

import com.google.gson.annotations.SerializedName

class EventResponse {

    @SerializedName("event")
    private Event event

    @SerializedName("status")
    private String status

}
