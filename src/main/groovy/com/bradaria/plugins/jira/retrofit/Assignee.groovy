/*
 * Gson data holder for the assignee object under a transition's fields, named by its user name.
 */
package com.bradaria.plugins.jira.retrofit

import com.google.gson.annotations.SerializedName

class Assignee {
    @SerializedName("name")
    String name
}
