/*
 * Holds one JSON attributes object read by Gson: each field takes the value of the snake_case key
 * named in its @SerializedName, and @Expose keeps it when Gson skips unexposed fields. Keys that
 * are absent leave their fields null.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Attributes {
    @SerializedName("name")
    @Expose
    private String name
    /**
     * Declared as Object so any JSON shape is accepted: Gson yields a String, Double, Boolean,
     * List or map, depending on the value.
     */
    @SerializedName("default_choice_id")
    @Expose
    private Object defaultChoiceId
    @SerializedName("table_id")
    @Expose
    private Integer tableId
    @SerializedName("type")
    @Expose
    private Integer type
    @SerializedName("required")
    @Expose
    private Boolean required
    @SerializedName("reserved")
    @Expose
    private Boolean reserved
    @SerializedName("prerequisite")
    @Expose
    private Object prerequisite
    @SerializedName("tag_key")
    @Expose
    private Object tagKey
    /**
     * Stays null rather than empty when the key is missing, so callers must check it before
     * iterating.
     */
    @SerializedName("valid_values")
    @Expose
    private List<ValidValue> validValues = null
    @SerializedName("default_value")
    @Expose
    private Object defaultValue
    @SerializedName("created_by_uuid")
    @Expose
    private String createdByUuid
    @SerializedName("last_modified_by_uuid")
    @Expose
    private String lastModifiedByUuid
    @SerializedName("metadata")
    @Expose
    private Object metadata
    @SerializedName("created")
    @Expose
    private String created
    @SerializedName("modified")
    @Expose
    private String modified
    @SerializedName("deleted")
    @Expose
    private Object deleted

}
