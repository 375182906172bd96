/*
 * Gson model holding a task's main data and its included records.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TaskResponse {
    @SerializedName("data")
    @Expose
    MainTaskData data

    /**
     * Remains null when the JSON has no included key.
     */
    @SerializedName("included")
    @Expose
    List<TaskIncluded> included = null

}
