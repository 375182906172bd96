/*
 * Wraps the JSON "data" object that holds the last modifier's user id, type and profile
 * attributes.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

public class CreateResponseLastModifiedBy {

    @SerializedName("data")
    @Expose
    public CreateResponseUserAttributesData data

}
