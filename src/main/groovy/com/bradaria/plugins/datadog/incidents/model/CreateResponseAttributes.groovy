/*
 * Holds the attributes object of a created incident, which Gson maps from snake_case JSON keys
 * onto camelCase fields. Timestamps such as created, detected, modified and resolved stay raw
 * strings, so callers parse any dates themselves. Numeric and flag fields use boxed types, leaving
 * null rather than 0 or false when a key is absent or null.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CreateResponseAttributes {

    @SerializedName("commander")
    @Expose
    public Commander1 commander

    @SerializedName("created")
    @Expose
    public String created

    /**
     * Nested "data" wrapper, unlike the plain created_by_uuid string below.
     */
    @SerializedName("created_by")
    @Expose
    public CreateIncidentCreatedByData createdBy

    @SerializedName("created_by_uuid")
    @Expose
    public String createdByUuid

    @SerializedName("creation_idempotency_key")
    @Expose
    public String creationIdempotencyKey

    /**
     * Gson rejects a fractional or out-of-int-range value here with a JsonSyntaxException, failing
     * the whole parse; the same holds for the other Integer fields.
     */
    @SerializedName("customer_impact_duration")
    @Expose
    public Integer customerImpactDuration

    @SerializedName("customer_impact_end")
    @Expose
    public String customerImpactEnd

    @SerializedName("customer_impact_scope")
    @Expose
    public String customerImpactScope

    @SerializedName("customer_impact_start")
    @Expose
    public String customerImpactStart

    @SerializedName("customer_impacted")
    @Expose
    public Boolean customerImpacted

    @SerializedName("detected")
    @Expose
    public String detected

    @SerializedName("last_modified_by")
    @Expose
    public CreateResponseLastModifiedBy lastModifiedBy

    @SerializedName("last_modified_uuid")
    @Expose
    public String lastModifiedUuid

    @SerializedName("modified")
    @Expose
    public String modified

    @SerializedName("postmortem_id")
    @Expose
    public String postmortemId

    @SerializedName("public_id")
    @Expose
    public Integer publicId

    @SerializedName("resolved")
    @Expose
    public String resolved

    @SerializedName("state")
    @Expose
    public String state

    @SerializedName("time_to_detect")
    @Expose
    public Integer timeToDetect

    @SerializedName("time_to_internal_response")
    @Expose
    public Integer timeToInternalResponse

    @SerializedName("time_to_repair")
    @Expose
    public Integer timeToRepair

    @SerializedName("title")
    @Expose
    public String title

}
