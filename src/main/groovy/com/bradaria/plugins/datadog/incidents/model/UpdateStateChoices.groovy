/*
 * Gson model wrapping the choices relationship as a list of IdTypeData under the data key.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateStateChoices {

    @SerializedName("data")
    @Expose
    private List<IdTypeData> data = null

}
