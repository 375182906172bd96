/*
 * Holds attribute fields that Gson maps to and from JSON, each field bound to a snake_case or
 * same-named JSON key.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TaskIncludedAttributes {

    /**
     * The JSON key "created_at" maps to this camelCase field; the value stays a raw string.
     */
    @SerializedName("created_at")
    @Expose
    String createdAt
    /**
     * As a primitive, this stays false when the JSON lacks the key.
     */
    @SerializedName("disabled")
    @Expose
    boolean disabled
    @SerializedName("email")
    @Expose
    String email
    @SerializedName("handle")
    @Expose
    String handle
    @SerializedName("icon")
    @Expose
    String icon
    @SerializedName("name")
    @Expose
    String name
    @SerializedName("status")
    @Expose
    String status
    @SerializedName("title")
    @Expose
    String title
    @SerializedName("verified")
    @Expose
    boolean verified
}
