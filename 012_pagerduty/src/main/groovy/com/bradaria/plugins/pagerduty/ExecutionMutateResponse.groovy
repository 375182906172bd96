/*
 * Adds no members and inherits everything from PagerDutyResponse.
 */
package com.bradaria.plugins.pagerduty

class ExecutionMutateResponse extends PagerDutyResponse {
}
