/*
 * Maps one workflow step entry from JSON by its stepctx, label and type; two items are equal when
 * all three match.
 */
package com.bradaria.plugins.pagerduty

import com.google.gson.annotations.SerializedName
import groovy.transform.EqualsAndHashCode

@EqualsAndHashCode
class ExecutionWorkflowStepExecutionItem {
    @SerializedName("stepctx")
    String stepctx

    @SerializedName("label")
    String label

    @SerializedName("type")
    String type
}
