/*
 * Gson maps the JSON "id" and "type" strings here; the relationship "data" lists below use this
 * pair for each element.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

public class CreateResponseIdTypeData {

    @SerializedName("id")
    @Expose
    public String id
    @SerializedName("type")
    @Expose
    public String type

}
