package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One custom field resource: its type and id, StateAttributes for its values, and relationships
 * linking its choices and the users who created and last modified it.
 */
class CustomFieldDatum {
    @SerializedName("type")
    @Expose
    public String type
    @SerializedName("id")
    @Expose
    public String id
    @SerializedName("attributes")
    @Expose
    public StateAttributes attributes
    @SerializedName("relationships")
    @Expose
    public CustomFieldsRelationships relationships
}
