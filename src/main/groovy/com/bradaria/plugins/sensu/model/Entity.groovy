/*
 * Gson model of a Sensu entity: each property maps to its snake_case JSON key, and lastSeen is
 * read through the UnixTimeToDate adapter instead of Gson's default date handling.
 */
package com.bradaria.plugins.sensu.model

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

class Entity {
@SerializedName("entity_class")
String entityClass
@SerializedName("sensu_agent_version")
String sensuAgentVersion
@SerializedName("system")
System system
@SerializedName("subscriptions")
List<String> subscriptions  = null
@SerializedName("last_seen")
@JsonAdapter(UnixTimeToDate)
Date lastSeen
@SerializedName("deregister")
Boolean deregister
@SerializedName("deregistration")
Deregistration deregistration
@SerializedName("user")
String user
@SerializedName("redact")
List<String> redact  = null
@SerializedName("metadata")
Metadata metadata
}
