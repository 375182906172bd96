/*
 * Wraps the "fields" JSON object as a single Fields instance for Gson.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StateFieldAttributes {
    @SerializedName("fields")
    
    @Expose
    public Fields fields
}
