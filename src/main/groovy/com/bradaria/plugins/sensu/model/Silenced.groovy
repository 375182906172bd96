/*
 * Gson-mapped silenced entry, as sent and received by SensuSilencedApi. Each field maps to the
 * snake_case JSON key named in its SerializedName.
 */
package com.bradaria.plugins.sensu.model

import com.google.gson.annotations.SerializedName

class Silenced {

    @SerializedName("check")
    String check
    @SerializedName("metadata")
    Metadata metadata
    /**
     * Boxed types let an absent key stay null instead of defaulting to zero or false.
     */
    @SerializedName("expire")
    Integer expire
    @SerializedName("expire_on_resolve")
    Boolean expireOnResolve
    @SerializedName("creator")
    String creator
    @SerializedName("reason")
    String reason
    @SerializedName("subscription")
    String subscription
    @SerializedName("begin")
    Long begin

}
