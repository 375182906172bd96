/*
 * Gson data holder for the resolution object under a transition's fields, named by its name.
 */
package com.bradaria.plugins.jira.retrofit

import com.google.gson.annotations.SerializedName

class Resolution {
    @SerializedName("name")
    String name
}
