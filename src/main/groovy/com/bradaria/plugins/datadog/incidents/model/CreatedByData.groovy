/*
 * Holds one resource object with an id, a type and task creator attributes; Gson binds each field
 * to the key named in its @SerializedName.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CreatedByData {
    @SerializedName("attributes")
    @Expose
    TaskCreatedByAttributes attributes

    @SerializedName("id")
    @Expose
    String id

    @SerializedName("type")
    @Expose
    String type

}
