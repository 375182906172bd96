/*
 * Wraps one IdTypeData reference under the JSON key data; Gson reaches the private field by
 * reflection.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CreatedByUser {
    @SerializedName("data")
    @Expose
    private IdTypeData data
}
