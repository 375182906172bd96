/*
 * Gson wrapper holding the data object under a team's created_by relationship.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TeamCreatedBy {
    @SerializedName("data")
    @Expose
    public IdTypeData data


}
