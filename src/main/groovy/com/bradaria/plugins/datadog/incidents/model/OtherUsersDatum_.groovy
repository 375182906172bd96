/*
 * Holds one entry of that user list: its id and type strings, read under the JSON keys "id" and
 * "type".
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OtherUsersDatum_ {
    @SerializedName("id")
    @Expose
    String id
    @SerializedName("type")
    @Expose
    String type
}
