/*
 * Failure reasons of the Datadog steps: the keys are missing or cannot be read, the API could not be
 * reached, or the API refused the request.
 */
package com.bradaria.plugins.datadog

import com.dtolabs.bradaria.core.execution.workflow.steps.FailureReason

enum DDFailureReason implements FailureReason {
    AuthenticationError,
    ConnectionError,
    EventFormat
}
