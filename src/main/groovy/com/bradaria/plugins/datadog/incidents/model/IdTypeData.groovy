/*
 * Gson model of a JSON object that holds a "type" string and an "id" string, each bound by its
 * serialized name.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class IdTypeData{
    @SerializedName("type")
    @Expose
    private String type

    @SerializedName("id")
    @Expose
    private String id
}
