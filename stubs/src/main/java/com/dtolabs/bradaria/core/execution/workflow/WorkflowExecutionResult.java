/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.execution.workflow;

import com.dtolabs.bradaria.core.data.DataContext;
import com.dtolabs.bradaria.core.data.MultiDataContext;
import com.dtolabs.bradaria.core.dispatcher.ContextView;
import com.dtolabs.bradaria.core.execution.StatusResult;
import com.dtolabs.bradaria.core.execution.workflow.steps.StepExecutionResult;

import java.util.Collection;
import java.util.Map;

/** The result of a workflow: success, the failed steps by node and the output data the steps shared. */
public class WorkflowExecutionResult implements StatusResult {
    private final boolean success;
    private final Map<String, Collection<StepExecutionResult>> nodeFailures;
    private final MultiDataContext<ContextView, DataContext> sharedContext;

    public WorkflowExecutionResult(boolean success, Map<String, Collection<StepExecutionResult>> nodeFailures,
                                   MultiDataContext<ContextView, DataContext> sharedContext) {
        this.success = success;
        this.nodeFailures = nodeFailures;
        this.sharedContext = sharedContext;
    }

    public boolean isSuccess() { return success; }
    public Map<String, Collection<StepExecutionResult>> getNodeFailures() { return nodeFailures; }
    public MultiDataContext<ContextView, DataContext> getSharedContext() { return sharedContext; }
}
