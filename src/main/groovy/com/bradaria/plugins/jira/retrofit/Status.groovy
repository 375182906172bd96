/*
 * Gson data holder for one status object; each property binds to the JSON key named in its
 * annotation.
 */
package com.bradaria.plugins.jira.retrofit

import com.google.gson.annotations.SerializedName

class Status {
    @SerializedName("self")
    String self

    @SerializedName("description")
    String description

    @SerializedName("iconUrl")
    String iconUrl

    @SerializedName("name")
    String name

    @SerializedName("untranslatedName")
    String untranslatedName

    @SerializedName("id")
    String id

    /**
     * Nested category object, read from its own JSON object; stays null when the key is absent.
     */
    @SerializedName("statusCategory")
    StatusCategory statusCategory
}
