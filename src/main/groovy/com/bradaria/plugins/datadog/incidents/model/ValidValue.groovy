/*
 * Gson model for one allowed selection of a user-defined field: a value with its short
 * description.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson reaches these private fields by reflection, so they still serialize and deserialize despite
 * the private modifier.
 */
class ValidValue {

    /**
     * A short summary of the selection.
     */
    @SerializedName("description")
    @Expose
    private String description

    /**
     * Selection to apply to the field.
     */
    @SerializedName("value")
    @Expose
    private String value

}
