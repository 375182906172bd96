package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Wraps the JSON "teams" block as a list of id and type references.
 */
public class CreateResponseTeams {

    @SerializedName("data")
    @Expose
    public List<CreateResponseIdTypeData> data = null

}
