/*
 * Wraps the JSON "data" array of user references as a list of OtherUsersDatum_ objects.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OtherUsers {
    @SerializedName("data")
    @Expose
    List<OtherUsersDatum_> data
}
