/*
 * Maps a JSON network entry to one string field.
 */
package com.bradaria.plugins.datadog.model

import com.google.gson.annotations.SerializedName

/**
 * The annotation maps the hyphenated JSON key, which cannot be a Groovy field name.
 */
class Network {

    
    /**
     * Network identifier
     */
    @SerializedName("network-id")
    String networkId

}
