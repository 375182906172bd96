/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.execution.workflow;

import com.dtolabs.bradaria.core.execution.StepExecutionItem;

import java.util.List;

public interface IWorkflow {
    List<StepExecutionItem> getCommands();
}
