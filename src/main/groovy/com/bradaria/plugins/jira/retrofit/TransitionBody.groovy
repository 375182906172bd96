/*
 * Gson-mapped pair of a fields object and a transition object.
 */
package com.bradaria.plugins.jira.retrofit

import com.google.gson.annotations.SerializedName

class TransitionBody {
    @SerializedName("fields")
    TransitionFields fields

    @SerializedName("transition")
    TransitionDetail transition
}
