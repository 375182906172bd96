/*
 * Response type that inherits every field from PagerDutyResponse and declares none itself.
 */
package com.bradaria.plugins.pagerduty

import com.bradaria.plugins.PagerResponse as PagerDutyResponse

@SuppressWarnings("PropertyName")
class LogFilterOutputCreateResponse extends PagerDutyResponse {
}
