/*
 * Gson model of one JSON resource. It holds "id" and "type" strings next to nested attributes and
 * relationships objects, and each public field is bound by its serialized name.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Included{
    @SerializedName("attributes")
    @Expose
    public UpdateIncidentUserDataAttributes attributes
    @SerializedName("id")
    @Expose
    public String id
    @SerializedName("relationships")
    @Expose
    public Relationships_ relationships
    @SerializedName("type")
    @Expose
    public String type
}
