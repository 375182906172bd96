/*
 * Gson wrapper that places a TaskData under the JSON key data.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

public class TaskRequest {
/**
 * Task payload.
 */
@SerializedName("data")
@Expose
TaskData data

}
