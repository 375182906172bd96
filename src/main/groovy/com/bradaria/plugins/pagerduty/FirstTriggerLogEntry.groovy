/*
 * Maps the JSON reference to an incident's first trigger log entry; GetIncident holds it as
 * firstTriggerLogEntry.
 */
package com.bradaria.plugins.pagerduty

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FirstTriggerLogEntry {

    @SerializedName("id")
    @Expose
    public String id
    @SerializedName("type")
    @Expose
    public String type
    @SerializedName("summary")
    @Expose
    public String summary
    @SerializedName("self")
    @Expose
    public String self
    @SerializedName("html_url")
    @Expose
    public String htmlUrl

}
