/*
 * Maps one step's per-node result from JSON; the generated equals and hashCode cover all four
 * properties.
 */
package com.bradaria.plugins.pagerduty

import com.google.gson.annotations.SerializedName
import groovy.transform.EqualsAndHashCode

@EqualsAndHashCode
class ExecutionResultNodeStateStep {

    @SerializedName("stepctx")
    String stepctx

    /**
     * Boxed, so a missing key yields null rather than false.
     */
    @SerializedName("is_successful")
    Boolean isSuccessful

    @SerializedName("failure_message")
    String failureMessage

    @SerializedName("failure_reason")
    String failureReason
}
