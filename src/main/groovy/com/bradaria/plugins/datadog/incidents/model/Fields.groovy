/*
 * Gson model that binds a JSON "state" object to the public state field.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Fields {
    @SerializedName("state")
    @Expose
    public State state
}
