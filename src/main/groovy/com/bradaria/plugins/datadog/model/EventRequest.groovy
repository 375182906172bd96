/*
 * Gson body sent through DatadogEventApi.sendEvent. Under Gson's default settings, properties left
 * null are left out of the JSON, so only the fields that were set are sent.
 */
package com.bradaria.plugins.datadog.model

import com.google.gson.annotations.SerializedName

class EventRequest {
    @SerializedName("aggregation_key")
    String aggregationKey

    @SerializedName("alert_type")
    String alertType

    /**
     * This is a Long, so the timestamp serializes as a JSON number rather than as a quoted string.
     */
    @SerializedName("date_happened")
    Long dateHappened

    @SerializedName("device_name")
    String deviceName

    @SerializedName("host")
    String host

    @SerializedName("priority")
    String priority

    @SerializedName("related_event_id")
    String relatedEventId

    @SerializedName("source_type_name")
    String sourceTypeName

    /**
     * The tags serialize as a JSON array of strings.
     */
    @SerializedName("tags")
    List<String> tags

    @SerializedName("text")
    String text

    @SerializedName("title")
    String title
}
