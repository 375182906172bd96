/*
 * Gson model of one included task, mapping the JSON keys attributes, id, relationships and type;
 * relationships nests organization and user links through TaskRelationships.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

public class TaskIncluded {
/**
 * Attributes of the task.
 */
@SerializedName("attributes")
@Expose
TaskIncludedAttributes attributes
/**
 * Unique identifier for the task.
 */
@SerializedName("id")
@Expose
String id
/**
 * Relationships of the task object.
 */
@SerializedName("relationships")
@Expose
TaskRelationships relationships
/**
 * Task resource type.
 */
@SerializedName("type")
@Expose
String type

}
