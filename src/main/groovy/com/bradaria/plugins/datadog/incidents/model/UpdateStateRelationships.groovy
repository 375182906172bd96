/*
 * Gson model for state relationships: the choices plus the creating and last modifying users, each
 * mapped from its snake_case JSON key.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateStateRelationships {

    @SerializedName("choices")
    @Expose
    private UpdateStateChoices choices
    @SerializedName("created_by_user")
    @Expose
    private CreatedByUser createdByUser
    @SerializedName("last_modified_by_user")
    @Expose
    private LastModifiedByUser lastModifiedByUser

}
