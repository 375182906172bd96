/*
 * One entry of a field's valid_values list, made of three strings that Gson reads and leaves null
 * when their keys are missing.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StateValidValue {
    @SerializedName("display_name")
    
    @Expose
    public String displayName
    @SerializedName("description")
    
    @Expose
    public String description
    @SerializedName("value")
    
    @Expose
    public String value
}
