/*
 * Gson model for an update request payload, joining the status attributes, the record id, its
 * relationships and its type string.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateRequestData {
    @SerializedName("attributes")
    @Expose
    public UpdateStatusAttributes attributes
    @SerializedName("id")
    @Expose
    public String id
    @SerializedName("relationships")
    @Expose
    public UpdateRequestRelationships relationships
    @SerializedName("type")
    @Expose
    public String type
}
