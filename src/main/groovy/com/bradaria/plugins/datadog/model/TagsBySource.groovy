/*
 * Groups a host's tags by their source, reading only the capitalized Datadog key.
 */
package com.bradaria.plugins.datadog.model

import com.google.gson.annotations.SerializedName

/**
 * The list stays null when the JSON has no Datadog key.
 */
class TagsBySource {

    
    /**
     * List containing all tags for a host from datadog
     */
    @SerializedName("Datadog")
    List<String> datadog = null

}
