package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Relationship to a user.
 */
public class TaskLastModifiedBy {
/**
 * Included related user.
 */
@SerializedName("data")
@Expose
LastModifiedTaskData data

}
