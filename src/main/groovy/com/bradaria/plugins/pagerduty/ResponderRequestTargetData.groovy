/*
 * An id and type pair that Gson converts to and from a JSON object with those two keys.
 */
package com.bradaria.plugins.pagerduty

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ResponderRequestTargetData {

    @SerializedName("id")
    @Expose
    String id
    @SerializedName("type")
    @Expose
    String type
}
