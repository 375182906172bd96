/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.execution;

import com.dtolabs.bradaria.core.execution.workflow.steps.FailureReason;

public class ExecutionException extends Exception {
    private final FailureReason failureReason;

    public ExecutionException(String message, FailureReason failureReason) {
        super(message);
        this.failureReason = failureReason;
    }

    public FailureReason getFailureReason() { return failureReason; }
}
