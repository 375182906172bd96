/*
 * Payload inside the create-incident request, binding attributes, id, relationships and type to
 * their JSON keys; attributes and relationships reuse the UpdateStatusAttributes and
 * UpdateRequestRelationships shapes.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CreateIncidentRequestData {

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
