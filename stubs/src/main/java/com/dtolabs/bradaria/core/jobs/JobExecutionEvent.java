/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.jobs;

import com.dtolabs.bradaria.core.common.INodeSet;
import com.dtolabs.bradaria.core.execution.ExecutionContext;
import com.dtolabs.bradaria.core.execution.ExecutionLogger;
import com.dtolabs.bradaria.core.execution.ExecutionReference;
import com.dtolabs.bradaria.core.execution.workflow.WorkflowExecutionItem;

import java.util.Map;

/** What an execution lifecycle plug-in is told before a job starts and after it ends. */
public class JobExecutionEvent {
    private ExecutionReference execution;
    private ExecutionContext executionContext;
    private ExecutionLogger executionLogger;
    private String executionId;
    private Map<String, String> options;
    private INodeSet nodes;
    private String userName;
    private WorkflowExecutionItem workflow;
    private JobEventResult result;

    public ExecutionReference getExecution() { return execution; }
    public void setExecution(ExecutionReference execution) { this.execution = execution; }
    public ExecutionContext getExecutionContext() { return executionContext; }
    public void setExecutionContext(ExecutionContext executionContext) { this.executionContext = executionContext; }
    public ExecutionLogger getExecutionLogger() { return executionLogger; }
    public void setExecutionLogger(ExecutionLogger executionLogger) { this.executionLogger = executionLogger; }
    public String getExecutionId() { return executionId; }
    public void setExecutionId(String executionId) { this.executionId = executionId; }
    public Map<String, String> getOptions() { return options; }
    public void setOptions(Map<String, String> options) { this.options = options; }
    public INodeSet getNodes() { return nodes; }
    public void setNodes(INodeSet nodes) { this.nodes = nodes; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public WorkflowExecutionItem getWorkflow() { return workflow; }
    public void setWorkflow(WorkflowExecutionItem workflow) { this.workflow = workflow; }
    public JobEventResult getResult() { return result; }
    public void setResult(JobEventResult result) { this.result = result; }
}
