/*
 * Binds a JSON object's "type" and "id" strings. Groovy adds accessors to these fields, but Gson
 * reads the fields directly.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CommanderData {
    @SerializedName("type")
    @Expose
    String type
    @SerializedName("id")
    @Expose
    String id
}
