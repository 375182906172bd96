/*
 * Gson data holder for the category object nested inside a status.
 */
package com.bradaria.plugins.jira.retrofit

import com.google.gson.annotations.SerializedName

class StatusCategory {
    @SerializedName("self")
    String self

    /**
     * Integer here, so a JSON number binds directly, while other ids are strings.
     */
    @SerializedName("id")
    Integer id

    @SerializedName("key")
    String key

    @SerializedName("colorName")
    String colorName

    @SerializedName("name")
    String name
}
