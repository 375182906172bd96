package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Relationship to organization.
 */
public class TaskOrg {
/**
 * Organization data.
 */
@SerializedName("data")
@Expose
OrgTaskData data

}
