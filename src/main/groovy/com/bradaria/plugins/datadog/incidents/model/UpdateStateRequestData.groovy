/*
 * Gson model for the data object of a state update request: the resource type, its id, and the
 * state field attributes.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateStateRequestData {
    @SerializedName("type")
    @Expose
    public String type
    @SerializedName("id")
    @Expose
    public String id
    @SerializedName("attributes")
    @Expose
    public StateFieldAttributes attributes

}
