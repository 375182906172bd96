/*
 * Carries the optional body fields for a host mute call, which Gson writes under the annotated
 * JSON keys.
 */
package com.bradaria.plugins.datadog.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is a boxed type, so any field the caller leaves unset stays null.
 */
class MuteRequest {

    
    /**
     * POSIX timestamp (integer, optional)
     */
    @SerializedName("end")
    Long end


    
    /**
     * Message to be associated with the muting of the host (string,
	optional)
     */
    @SerializedName("message")
    String message


    
    /**
     * Boolean indicating whether or not the mute should override existing
	mutes (boolean, optional)
     */
    @SerializedName("override")
    Boolean override

}
