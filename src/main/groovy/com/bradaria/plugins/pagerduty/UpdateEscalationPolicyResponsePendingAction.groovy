/*
 * One scheduled action on an incident, with its type and time kept as raw strings that Gson maps
 * from JSON keys.
 */
package com.bradaria.plugins.pagerduty

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateEscalationPolicyResponsePendingAction {

    /**
     *  The type of action that will be taken.
     */
    @SerializedName("type")
    @Expose
    String type

    /**
     *  The time the action will take place.
     */
    @SerializedName("at")
    @Expose
    String at

}
