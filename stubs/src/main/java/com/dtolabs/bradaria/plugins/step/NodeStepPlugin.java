/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.plugins.step;

import com.dtolabs.bradaria.core.common.INodeEntry;
import com.dtolabs.bradaria.core.execution.workflow.steps.StepException;

import java.util.Map;

/** Declares StepException (NodeStepException is one) since some node steps declare the wider type. */
public interface NodeStepPlugin {
    void executeNodeStep(PluginStepContext context, Map<String, Object> configuration, INodeEntry entry)
            throws StepException;
}
