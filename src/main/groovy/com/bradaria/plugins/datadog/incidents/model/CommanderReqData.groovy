/*
 * Wraps a CommanderData under the JSON key "data" for Gson serialization.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CommanderReqData {
    @SerializedName("data")
    @Expose
    CommanderData data
}
