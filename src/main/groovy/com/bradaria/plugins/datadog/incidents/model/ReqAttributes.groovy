/*
 * Models the attributes object that ReqData sends: title, whether customers were impacted, the
 * scope of that impact, and a commander reference.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ReqAttributes {
    @SerializedName("title")
    @Expose
    String title

    /**
     * A Boolean wrapper lets this flag stay null instead of defaulting to false, and Gson leaves
     * null fields out by default.
     */
    @SerializedName("customer_impacted")
    @Expose
    Boolean customerImpacted

    @SerializedName("customer_impact_scope")
    @Expose
    String customerImpactScope

    @SerializedName("commander")
    @Expose
    CommanderReqData commander
}
