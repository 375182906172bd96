/*
 * Gson model wrapping the Interface list, which is null when the JSON omits it.
 */
package com.bradaria.plugins.sensu.model

import com.google.gson.annotations.SerializedName

class Network {

    @SerializedName("interfaces")
    List<Interface> interfaces = null

}
