/*
 * Adds no members and inherits everything from PagerDutyResponse.
 */
package com.bradaria.plugins.pagerduty

import com.bradaria.plugins.PagerResponse as PagerDutyResponse

class ExecutionMutateResponse extends PagerDutyResponse {
}
