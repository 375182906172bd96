/*
 * Receives the result of a host mute call, with Gson mapping each JSON key to its annotated field.
 */
package com.bradaria.plugins.datadog.model

import com.google.gson.annotations.SerializedName

/**
 * Here end is an Integer, while MuteRequest sends end as a Long.
 */
class MuteResponse {

    
    /**
     * Action taken
     */
    @SerializedName("action")
    String action


    
    /**
     * POSIX timestamp
     */
    @SerializedName("end")
    Integer end


    
    /**
     * Host name
     */
    @SerializedName("hostname")
    String hostname


    
    /**
     * Message associated with mute
     */
    @SerializedName("message")
    String message

}
