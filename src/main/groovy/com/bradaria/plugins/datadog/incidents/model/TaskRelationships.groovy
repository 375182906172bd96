package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Relationships of the task object.
 */
public class TaskRelationships {
/**
 * Relationship to organization.
 */
@SerializedName("org")
@Expose
TaskOrg org
/**
 * Relationship to organizations.
 */
@SerializedName("other_orgs")
@Expose
OtherOrgs otherOrgs
/**
 * Relationship to users.
 */
@SerializedName("other_users")
@Expose
OtherUsers otherUsers

}
