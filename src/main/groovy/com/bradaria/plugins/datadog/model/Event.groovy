/*
 * Gson model for an event as read back from the API, mapping snake_case keys to Groovy properties.
 * Unlike EventRequest, it adds id, payload and url, and it holds date_happened as a String.
 */
package com.bradaria.plugins.datadog.model

import com.google.gson.annotations.SerializedName

class Event {
    @SerializedName("aggregation_key")
    String aggregationKey

    @SerializedName("alert_type")
    String alertType

    /**
     * This is a String here, while EventRequest sends a Long. Gson reads a JSON number into a
     * String field as its text.
     */
    @SerializedName("date_happened")
    String dateHappened

    @SerializedName("device_name")
    String deviceName

    @SerializedName("host")
    String host

    /**
     * Because id is a String, a numeric id in the JSON arrives as its decimal text.
     */
    @SerializedName("id")
    String id

    @SerializedName("payload")
    String payload

    @SerializedName("priority")
    String priority

    @SerializedName("related_event_id")
    String relatedEventId

    @SerializedName("source_type_name")
    String sourceTypeName

    @SerializedName("tags")
    List<String> tags

    @SerializedName("text")
    String text

    @SerializedName("title")
    String title

    @SerializedName("url")
    String url
}
