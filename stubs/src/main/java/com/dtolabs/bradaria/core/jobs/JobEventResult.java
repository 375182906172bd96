/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.jobs;

import com.dtolabs.bradaria.core.execution.workflow.WorkflowExecutionResult;

/** How a job run ended. */
public class JobEventResult {
    private final boolean aborted;
    private final WorkflowExecutionResult result;

    public JobEventResult(boolean aborted, WorkflowExecutionResult result) {
        this.aborted = aborted;
        this.result = result;
    }

    public boolean isAborted() { return aborted; }
    public WorkflowExecutionResult getResult() { return result; }
}
