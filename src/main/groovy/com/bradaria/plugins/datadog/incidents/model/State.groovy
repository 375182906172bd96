/*
 * Carries a single value and type pair, read by Gson from the JSON keys of the same names.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class State {
    @SerializedName("value")
    
    @Expose
    public String value
    @SerializedName("type")
    
    @Expose
    public String type
}
