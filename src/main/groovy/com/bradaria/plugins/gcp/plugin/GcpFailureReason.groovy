/*
 * Failure reasons GcpPluginUtil attaches to its StepExceptions.
 */
package com.bradaria.plugins.gcp.plugin

import com.dtolabs.bradaria.core.execution.workflow.steps.FailureReason

enum GcpFailureReason implements FailureReason {
    KeyStorage,
    AuthenticationError
}
