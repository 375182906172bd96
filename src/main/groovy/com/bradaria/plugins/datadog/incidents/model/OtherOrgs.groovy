/*
 * Gson model whose "data" key holds a list of OtherOrgsDatum. The list starts as null.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OtherOrgs {
    @SerializedName("data")
    @Expose
    List<OtherOrgsDatum> data = null
}
