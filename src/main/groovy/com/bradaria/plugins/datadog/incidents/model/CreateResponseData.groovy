/*
 * Gson model of the incident resource in a create reply: id, type, attribute block and service
 * relationships, each bound to its JSON key.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CreateResponseData {

    @SerializedName("attributes")
    @Expose
    public CreateResponseAttributes attributes

    @SerializedName("id")
    @Expose
    public String id

    @SerializedName("relationships")
    @Expose
    public CreateResponseServiceRelationships relationships

    @SerializedName("type")
    @Expose
    public String type

}
