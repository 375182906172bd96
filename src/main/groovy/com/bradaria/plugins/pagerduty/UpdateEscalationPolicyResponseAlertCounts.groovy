/*
 * Holds an incident's alert tallies as Gson reads them from JSON. Each Integer field is bound to
 * the JSON key named in its annotation, and it stays null when that key is absent.
 */
package com.bradaria.plugins.pagerduty

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateEscalationPolicyResponseAlertCounts {

    /**
     *  The total number of alerts
     */
    @SerializedName("all")
    @Expose
    Integer all

    /**
     *  The number of alerts currently in status
     * triggered
     */
    @SerializedName("triggered")
    @Expose
    Integer triggered

    /**
     *  The number of alerts currently in status
     * resolved
     */
    @SerializedName("resolved")
    @Expose
    Integer resolved

}
