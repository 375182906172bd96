/*
 * Receives Datadog's host counts, mapping the snake_case JSON keys to camelCase fields through the
 * annotations.
 */
package com.bradaria.plugins.datadog.model

import com.google.gson.annotations.SerializedName

/**
 * Both counts are boxed Integers, so a missing key leaves null, not zero.
 */
class TotalHostsResponse {

    
    /**
     * Total number of active hosts that Datadog has recorded.
     */
    @SerializedName("total_active")
    Integer totalActive


    
    /**
     * Total number of up hosts Datadog recorded.
     */
    @SerializedName("total_up")
    Integer totalUp

}
