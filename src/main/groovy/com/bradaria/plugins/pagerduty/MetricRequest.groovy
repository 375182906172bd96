/*
 * Request body that serializes a RequestObservation under the observation JSON key.
 */
package com.bradaria.plugins.pagerduty

import com.google.gson.annotations.SerializedName

@SuppressWarnings("PropertyName")
class MetricRequest {
    @SerializedName("observation")
    public RequestObservation observation
}
