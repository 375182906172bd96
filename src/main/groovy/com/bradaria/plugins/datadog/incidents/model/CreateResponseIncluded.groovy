/*
 * Holds one element whose attributes, id, relationships and type fields are read from the JSON
 * keys named in each @SerializedName.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

public class CreateResponseIncluded {

    @SerializedName("attributes")
    @Expose
    public Attributes5 attributes
    @SerializedName("id")
    @Expose
    public String id
    /**
     * Declared with the choice relationships model, so this element and that model share one
     * nested relationships shape.
     */
    @SerializedName("relationships")
    @Expose
    public CreateResponseChoiceRelationships relationships
    @SerializedName("type")
    @Expose
    public String type

}
