/*
 * Gson model of a task resource: "id" and "type" strings, plus TaskModifiedAttributes under
 * "attributes". The fields have no modifiers, so Groovy makes them properties.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LastModifiedTaskData{
    @SerializedName("attributes")
    @Expose
    TaskModifiedAttributes attributes

    @SerializedName("id")
    @Expose
    String id

    @SerializedName("type")
    @Expose
    String type
}
