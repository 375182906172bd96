/*
 * Wraps a task's creator: Gson maps the JSON "data" object into one CreatedByData.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Task Created By
 */
class TaskCreatedBy {
    @SerializedName("data")
    @Expose
    CreatedByData data
    
}
