/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.execution.workflow.steps;

public interface StepExecutionResult {
    boolean isSuccess();
    String getFailureMessage();
    FailureReason getFailureReason();
}
