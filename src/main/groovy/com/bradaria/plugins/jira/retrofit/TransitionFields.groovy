/*
 * Gson data holder for the assignee and resolution objects under the "fields" key.
 */
package com.bradaria.plugins.jira.retrofit

import com.google.gson.annotations.SerializedName

class TransitionFields {
    @SerializedName("assignee")
    Assignee assignee

    @SerializedName("resolution")
    Resolution resolution
}
