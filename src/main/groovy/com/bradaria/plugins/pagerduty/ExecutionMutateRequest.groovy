/*
 * Wraps one Execution under the JSON key "execution" when Gson serializes it.
 */
package com.bradaria.plugins.pagerduty

import com.google.gson.annotations.SerializedName

class ExecutionMutateRequest  {
    @SerializedName("execution")
    Execution execution
}
