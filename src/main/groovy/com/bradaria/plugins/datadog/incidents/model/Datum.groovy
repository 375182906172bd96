/*
 * Generic resource object with a type, an id, attributes and UpdateStateRelationships, all
 * private; Gson reads and writes them by reflection under the named keys.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Datum {
    @SerializedName("type")
    @Expose
    private String type
    @SerializedName("id")
    @Expose
    private String id
    @SerializedName("attributes")
    @Expose
    private Attributes attributes
    @SerializedName("relationships")
    @Expose
    private UpdateStateRelationships relationships
}
