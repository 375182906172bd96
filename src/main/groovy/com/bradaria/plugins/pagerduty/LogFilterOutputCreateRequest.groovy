/*
 * Wraps a LogFilterOutput under the log_filter_output JSON key as a request body.
 */
package com.bradaria.plugins.pagerduty

import com.google.gson.annotations.SerializedName

class LogFilterOutputCreateRequest {
    @SerializedName("log_filter_output")
    LogFilterOutput output
}
