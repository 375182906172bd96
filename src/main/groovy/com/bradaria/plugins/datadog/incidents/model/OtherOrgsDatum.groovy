/*
 * Holds one JSON reference object as an id string and a type string, bound through Gson serialized
 * names.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OtherOrgsDatum {
    @SerializedName("id")
    @Expose
    String id
    @SerializedName("type")
    @Expose
    String type
}
