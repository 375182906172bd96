/*
 * Gson wrapper for a list of team references under a data key.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Teams {
    @SerializedName("data")
    @Expose
    public List<UpdateIncidentResponseIdTypeData> data = null


}
