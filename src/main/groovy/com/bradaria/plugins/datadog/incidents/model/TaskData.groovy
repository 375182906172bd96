/*
 * Gson model for a task's data object, pairing the task attributes with its resource type string.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

public class TaskData {
/**
 * Attributes of the task.
 */
@SerializedName("attributes")
@Expose
TaskAttributes attributes
/**
 * Task resource type.
 */
@SerializedName("type")
@Expose
String type

}
