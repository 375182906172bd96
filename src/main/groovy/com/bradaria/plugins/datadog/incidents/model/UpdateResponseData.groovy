/*
 * Gson model for one data element of an update response, holding its id, type, attributes and
 * relationships.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateResponseData {
    @SerializedName("attributes")
    @Expose
    public ResponseAttributes attributes
    @SerializedName("id")
    @Expose
    public String id
    /**
     * Reuses the request relationships type, so commander_user is the only relationship mapped
     * from the response.
     */
    @SerializedName("relationships")
    @Expose
    public UpdateRequestRelationships relationships
    @SerializedName("type")
    @Expose
    public String type

}
