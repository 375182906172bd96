/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.execution.workflow.steps.node.impl;

import com.dtolabs.bradaria.core.common.INodeEntry;
import com.dtolabs.bradaria.core.data.BaseDataContext;
import com.dtolabs.bradaria.core.execution.ExecutionContext;
import com.dtolabs.bradaria.core.execution.service.ExecutionService;
import com.dtolabs.bradaria.core.execution.service.NodeExecutorResult;
import com.dtolabs.bradaria.core.execution.workflow.steps.StepFailureReason;
import com.dtolabs.bradaria.core.execution.workflow.steps.node.NodeStepException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Writes the script to a temporary file on this machine and runs it there, each output line going to
 * the execution logger. The invocation string runs the file, with ${scriptfile} standing for its path.
 */
public class DefaultScriptFileNodeStepUtils implements ScriptFileNodeStepUtils {

    public NodeExecutorResult executeScriptFile(ExecutionContext context, INodeEntry node, String scriptString,
                                                String serverScriptFilePath, InputStream scriptAsStream,
                                                String fileExtension, String[] args, String scriptInterpreter,
                                                boolean quoted, ExecutionService executionService,
                                                boolean expandTokens) throws NodeStepException {
        Path file = null;
        try {
            String script;
            if (scriptString != null) {
                script = scriptString;
            } else if (scriptAsStream != null) {
                script = new String(scriptAsStream.readAllBytes(), StandardCharsets.UTF_8);
            } else {
                script = Files.readString(Paths.get(serverScriptFilePath));
            }
            if (expandTokens && context.getDataContext() != null) {
                script = new BaseDataContext(context.getDataContext()).replaceTokens(script);
            }
            String ext = fileExtension == null || fileExtension.isBlank() ? ".sh"
                    : (fileExtension.startsWith(".") ? fileExtension : "." + fileExtension);
            file = Files.createTempFile("script-", ext);
            Files.writeString(file, script);
            file.toFile().setExecutable(true);

            List<String> command = new ArrayList<>();
            String path = file.toString();
            if (scriptInterpreter != null && !scriptInterpreter.isBlank()) {
                String invocation = scriptInterpreter.contains("${scriptfile}")
                        ? scriptInterpreter.replace("${scriptfile}", path)
                        : scriptInterpreter + " " + path;
                if (quoted) {
                    command.addAll(Arrays.asList(invocation.trim().split("\\s+", 2)));
                } else {
                    command.addAll(Arrays.asList(invocation.trim().split("\\s+")));
                }
            } else {
                command.add(path);
            }
            if (args != null) {
                command.addAll(Arrays.asList(args));
            }
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    context.getExecutionLogger().log(2, line);
                }
            }
            return new NodeExecutorResult(node, process.waitFor());
        } catch (IOException e) {
            throw new NodeStepException(e.getMessage(), e, StepFailureReason.IOFailure, node.getNodename());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new NodeStepException(e.getMessage(), e, StepFailureReason.Interrupted, node.getNodename());
        } finally {
            if (file != null) {
                file.toFile().delete();
            }
        }
    }
}
