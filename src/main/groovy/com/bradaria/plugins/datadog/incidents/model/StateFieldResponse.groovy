/*
 * The top-level response holds the "data" array of CustomFieldDatum entries, and stays null if
 * that key is absent.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StateFieldResponse {
    @SerializedName("data")
    
    @Expose
    public List<CustomFieldDatum> data = null
}
