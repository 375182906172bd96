/*
 * Gson event that pairs one entity with one check for serialization.
 */
package com.bradaria.plugins.sensu.model

import com.google.gson.annotations.SerializedName

// Event struct
class Event {
@SerializedName("entity")
Entity entity
@SerializedName("check")
Check check
}
