/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.plugins.step;

import com.dtolabs.bradaria.core.common.INodeEntry;
import com.dtolabs.bradaria.core.execution.workflow.steps.node.NodeStepException;

import java.util.Map;

public interface NodeStepPlugin {
    void executeNodeStep(PluginStepContext context, Map<String, Object> configuration, INodeEntry entry)
            throws NodeStepException;
}
