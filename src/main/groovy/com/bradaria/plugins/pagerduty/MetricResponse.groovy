/*
 * Response body whose observation JSON key Gson maps onto an Observation.
 */
package com.bradaria.plugins.pagerduty

import com.google.gson.annotations.SerializedName

@SuppressWarnings("PropertyName")
class MetricResponse {
    @SerializedName("observation")
    public Observation observation
}
