/*
 * Gson model of a task resource that pairs "id" and "type" with TaskResponseAttributes under
 * "attributes". All three are Groovy properties.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MainTaskData{
    @SerializedName("attributes")
    @Expose
    TaskResponseAttributes attributes

    @SerializedName("id")
    @Expose
    String id

    @SerializedName("type")
    @Expose
    String type
}
