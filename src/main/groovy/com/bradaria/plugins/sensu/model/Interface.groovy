/*
 * Gson model of one network interface: name, address strings and MAC, with addresses null when
 * absent.
 */
package com.bradaria.plugins.sensu.model

import com.google.gson.annotations.SerializedName

class Interface {

    @SerializedName("name")
    String name

    @SerializedName("addresses")
    List<String> addresses = null

    @SerializedName("mac")
    String mac

}
