/*
 * Gson model holding only the commander_user relationship, which UpdateResponseData also uses for
 * response relationships.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateRequestRelationships {
    @SerializedName("commander_user")
    @Expose
    public CommanderReqData commanderUser

}
