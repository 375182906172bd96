/*
 * Gson holder nesting a CreateResponseUserAttributesData under "data"; both created_by fields
 * deserialize into it.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CreateIncidentCreatedByData {

    @SerializedName("data")
    @Expose
    public CreateResponseUserAttributesData data

}
