/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.plugins.step;

import com.dtolabs.bradaria.core.execution.workflow.steps.StepException;

import java.util.Map;

public interface StepPlugin {
    void executeStep(PluginStepContext context, Map<String, Object> configuration) throws StepException;
}
