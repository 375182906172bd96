/*
 * Gson model of a bare reference that holds only "id" and "type" strings, as Groovy properties.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OrgTaskData{
    @SerializedName("id")
    @Expose
    String id

    @SerializedName("type")
    @Expose
    String type
}
