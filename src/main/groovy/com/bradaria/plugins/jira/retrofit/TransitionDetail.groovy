/*
 * Gson data holder for one transition; its members are public fields rather than Groovy
 * properties.
 */
package com.bradaria.plugins.jira.retrofit

import com.google.gson.annotations.SerializedName

class TransitionDetail {
    @SerializedName("self")
    public String self

    @SerializedName("id")
    public String id

    @SerializedName("name")
    public String name

    @SerializedName("subtask")
    public Boolean subtask

    /**
     * Each element binds as a full Status.
     */
    @SerializedName("statuses")
    public List<Status> statuses

}
