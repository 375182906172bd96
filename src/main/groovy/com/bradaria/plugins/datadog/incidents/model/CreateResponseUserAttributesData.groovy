package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Pairs a user's id and type with that user's profile attributes, as found under a JSON "data"
 * key.
 */
public class CreateResponseUserAttributesData {

    @SerializedName("attributes")
    @Expose
    public CreateResponseUserAttributes attributes
    @SerializedName("id")
    @Expose
    public String id
    @SerializedName("type")
    @Expose
    public String type

}
