/*
 * Failure reasons of the PagerDuty plug-ins.
 */
package com.bradaria.plugins.pagerduty

import com.dtolabs.bradaria.core.execution.workflow.steps.FailureReason

enum PagerDutyFailureReason implements FailureReason {
    apiError
}
