/*
 * Wraps one CreateResponseIdTypeData object found under the JSON key "data".
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Choice1 {
    @SerializedName("data")
    @Expose
    public CreateResponseIdTypeData data
}
