/*
 * Adds no members and inherits everything from PagerDutyResponse.
 */
package com.bradaria.plugins.pagerduty

import com.bradaria.plugins.PagerDutyResponse

class ExecutionMutateResponse extends PagerDutyResponse {
}
