/*
 * Holds the attribute block of an incident as Gson reads it from JSON, matching each field to its
 * snake_case key through @SerializedName. No conversion runs here: a key missing from the JSON
 * leaves its field null, and timestamps stay as raw strings.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ResponseAttributes {

    
    @SerializedName("commander")
    
    @Expose
    public Commander commander
    
    @SerializedName("created")
    
    @Expose
    public String created
    
    @SerializedName("created_by")
    
    @Expose
    public UpdateIncidentCreatedByUserData createdBy
    
    @SerializedName("created_by_uuid")
    
    @Expose
    public String createdByUuid
    
    @SerializedName("creation_idempotency_key")
    
    @Expose
    public String creationIdempotencyKey
    
    /**
     * This is a boxed Integer, so an absent key reads as null rather than 0. A fractional or
     * out-of-int-range JSON number makes Gson fail the whole parse.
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
    
    /**
     * This is a boxed Boolean, so null means the key was absent, and callers must tell that apart
     * from false.
     */
    @SerializedName("customer_impacted")
    
    @Expose
    public Boolean customerImpacted
    
    /**
     * Timestamps such as this one keep the JSON text as it is, unparsed.
     */
    @SerializedName("detected")
    
    @Expose
    public String detected
    
    @SerializedName("last_modified_by")
    
    @Expose
    public UpdateIncidentLastModifiedByData lastModifiedBy
    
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
    
    /**
     * The same boxed-Integer rule as customerImpactDuration applies to these three durations.
     */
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
