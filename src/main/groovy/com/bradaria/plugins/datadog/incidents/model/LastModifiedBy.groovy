/*
 * Gson wrapper whose "data" key holds an IdTypeData type-and-id pair, kept in a public field.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LastModifiedBy{
    @SerializedName("data")
    @Expose
    public IdTypeData data
}
