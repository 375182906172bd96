/*
 * Task content and completion as read by Gson. Because completed is a String, a JSON boolean or
 * number arrives as text.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Task Attributes
 */
class TaskAttributes {
    @SerializedName("content")
    @Expose
    String content
    
    @SerializedName("completed")
    @Expose
    String completed
}
