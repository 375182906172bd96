/*
 * Gson model of one team entry, combining its id and type with its attributes and relationship
 * links.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TeamDatum {

    @SerializedName("attributes")
    @Expose
    public TeamAttributes attributes

    @SerializedName("id")
    @Expose
    public String id

    /**
     * Null when the JSON omits relationships.
     */
    @SerializedName("relationships")
    @Expose
    public TeamRelationships relationships

    @SerializedName("type")
    @Expose
    public String type


}
