/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.execution.workflow.steps;

public class StepException extends Exception {
    private final FailureReason failureReason;

    public StepException(String message, FailureReason failureReason) {
        super(message);
        this.failureReason = failureReason;
    }

    public StepException(String message, Throwable cause, FailureReason failureReason) {
        super(message, cause);
        this.failureReason = failureReason;
    }

    public StepException(Throwable cause, FailureReason failureReason) {
        super(cause);
        this.failureReason = failureReason;
    }

    public FailureReason getFailureReason() { return failureReason; }
}
