/*
 * Gson holder nesting a CreateResponseUserAttributesData under "data" for a choice's field link.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CreateResponseField {

    @SerializedName("data")
    @Expose
    public CreateResponseUserAttributesData data

}
