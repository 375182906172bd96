/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.execution.workflow.steps.node.impl;

import com.dtolabs.bradaria.core.common.INodeEntry;
import com.dtolabs.bradaria.core.execution.ExecutionContext;
import com.dtolabs.bradaria.core.execution.service.ExecutionService;
import com.dtolabs.bradaria.core.execution.service.NodeExecutorResult;
import com.dtolabs.bradaria.core.execution.workflow.steps.node.NodeStepException;

import java.io.InputStream;

public interface ScriptFileNodeStepUtils {
    NodeExecutorResult executeScriptFile(ExecutionContext context, INodeEntry node, String scriptString,
                                         String serverScriptFilePath, InputStream scriptAsStream,
                                         String fileExtension, String[] args, String scriptInterpreter,
                                         boolean quoted, ExecutionService executionService,
                                         boolean expandTokens) throws NodeStepException;
}
