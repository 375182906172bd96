/*
 * Gson request body that wraps an incident reference under the JSON key "incident".
 */
package com.bradaria.plugins.pagerduty

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class IncidentWorkflowNotificationRequest {
    @SerializedName("incident")
    @Expose
    public GetIncident incident
}
