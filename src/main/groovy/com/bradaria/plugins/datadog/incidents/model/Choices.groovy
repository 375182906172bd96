/*
 * Holds the "data" array as UpdateIncidentResponseIdTypeData elements, and stays null when the key
 * is absent.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Choices {
    @SerializedName("data")
    @Expose
    public List<UpdateIncidentResponseIdTypeData> data = null
}
