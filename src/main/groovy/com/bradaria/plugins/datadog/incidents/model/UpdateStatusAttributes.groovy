/*
 * Gson model for the attributes of an incident status update, mapping each snake_case JSON key to
 * a Java-style field through @SerializedName. @Expose only takes effect when the Gson instance is
 * built to skip unannotated fields.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The fields are public and boxed, so one left null differs from false or empty. Under Gson's
 * default settings a null field is left out of the JSON unless serializeNulls is enabled.
 */
class UpdateStatusAttributes {

    /**
     * Destination for scoping information about the impact on customer.
     */
    @SerializedName("customer_impact_scope")
    @Expose
    public String customerImpactScope

    /**
     * A flag indicating whether the incident caused customer impact.
     */
    @SerializedName("customer_impacted")
    @Expose
    public Boolean customerImpacted

    /**
     * A condensed view of user-defined fields for which to update selections.
     */
    @SerializedName("fields")
    @Expose
    public UpdateRequestFields fields

    /**
     * The title of the incident, which summarizes what happened.
     */
    @SerializedName("title")
    @Expose
    public String title
}
