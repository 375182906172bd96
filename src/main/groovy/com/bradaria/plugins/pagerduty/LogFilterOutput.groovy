/*
 * Holds one log filter output record, whose fields Gson maps to and from snake_case JSON keys
 * through the SerializedName annotations.
 */
package com.bradaria.plugins.pagerduty

import com.google.gson.annotations.SerializedName

import groovy.transform.EqualsAndHashCode

/**
 * The generated equals and hashCode compare all ten properties, so records with identical field
 * values count as equal.
 */
@EqualsAndHashCode
class LogFilterOutput {
    @SerializedName("job_id")
    String jobId
    @SerializedName("stepctx")
    String stepctx
    @SerializedName("node_name")
    String nodeName
    @SerializedName("plugin_id")
    String pluginId
    @SerializedName("plugin_name")
    String pluginName
    @SerializedName("custom_output")
    String customOutput
    @SerializedName("log_output")
    String logOutput
    @SerializedName("pattern_match")
    String patternMatch
    @SerializedName("status")
    String status
    @SerializedName("output_type")
    String outputType
}
