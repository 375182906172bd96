/*
 * Gson wrapper around the same "data" IdTypeData pair, but here the field is private.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LastModifiedByUser{
    @SerializedName("data")
    @Expose
    private IdTypeData data
}
