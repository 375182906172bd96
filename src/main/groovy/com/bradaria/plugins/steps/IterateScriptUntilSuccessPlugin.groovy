/*
 * Defines a Bradaria workflow step that runs a user-supplied script on the local node again and
 * again until it exits with code 0 or a retry limit is reached. The string constants are the
 * single source of the plugin's name and configuration keys: getDescription declares the form
 * fields under those keys, and executeStep reads the same keys back from its configuration map.
 * executeStep first finds the local node, then loops over attempts, pausing between failures. The
 * loop counter lives outside the loop, so after the loop it shows whether the limit was used up,
 * and in that case the step fails.
 */
package com.bradaria.plugins.steps

import com.dtolabs.bradaria.core.common.INodeEntry
import com.dtolabs.bradaria.core.execution.ExecutionContextImpl
import com.dtolabs.bradaria.core.execution.service.NodeExecutorResult
import com.dtolabs.bradaria.core.execution.workflow.steps.StepException
import com.dtolabs.bradaria.core.execution.workflow.steps.StepFailureReason
import com.dtolabs.bradaria.core.execution.workflow.steps.node.impl.DefaultScriptFileNodeStepUtils
import com.dtolabs.bradaria.core.execution.workflow.steps.node.impl.ScriptFileNodeStepUtils
import com.dtolabs.bradaria.core.plugins.Plugin
import com.dtolabs.bradaria.core.plugins.configuration.Describable
import com.dtolabs.bradaria.core.plugins.configuration.Description
import com.dtolabs.bradaria.core.plugins.configuration.StringRenderingConstants
import com.dtolabs.bradaria.plugins.descriptions.PluginDescription
import com.dtolabs.bradaria.plugins.step.PluginStepContext
import com.dtolabs.bradaria.plugins.step.StepPlugin
import com.dtolabs.bradaria.plugins.util.DescriptionBuilder
import com.dtolabs.bradaria.plugins.util.PropertyBuilder

import java.time.Duration

/**
 * Registers the class under the WorkflowStep service. The annotation and getDescription share
 * PROVIDER_NAME, so the two registrations cannot drift apart.
 */
@Plugin(service = "WorkflowStep", name = IterateScriptUntilSuccessPlugin.PROVIDER_NAME)
@PluginDescription(title = IterateScriptUntilSuccessPlugin.PROVIDER_TITLE, description = IterateScriptUntilSuccessPlugin.PROVIDER_DESCRIPTION)
class IterateScriptUntilSuccessPlugin implements StepPlugin, Describable {

    public static final String PROVIDER_NAME = "iterate-script-until-success-plugin"
    public static final String PROVIDER_TITLE = "Loop / Step / Run Script until Success"
    public static final String PROVIDER_DESCRIPTION = "Iterate script until it finishes with exit code 0"
    /**
     * These key values must match the property names built in getDescription, because executeStep
     * looks up its configuration entries by the same strings.
     */
    public static final String RETRIES = "retries"
    public static final String RETRIES_DELAY = "retriesDelay"
    public static final String SCRIPT = "script"
    public static final String SCRIPT_INTERPRETER = "scriptInterpreter"
    public static final String FILE_EXTENSION = "fileExtension"
    public static final String PRINT_ITERATION_DATA = "printIterationData"

    /**
     * Retries and delay are declared as plain string fields rather than numbers, so executeStep
     * has to parse them itself. Only PRINT_ITERATION_DATA is a boolean, with a default of "false".
     */
    Description getDescription() {
        return DescriptionBuilder.builder()
                .name(PROVIDER_NAME)
                .title(PROVIDER_TITLE)
                .description(PROVIDER_DESCRIPTION)
                .property(
                        PropertyBuilder.builder()
                                .string(RETRIES)
                                .title('Retries')
                                .description('Max number of iterations.')
                                .required(true)
                                .build()
                )
                .property(
                        PropertyBuilder.builder()
                                .string(RETRIES_DELAY)
                                .title('Retry Delay')
                                .description('Retry Delay in seconds.')
                                .required(true)
                                .build()
                )
                .property(
                        PropertyBuilder.builder()
                                .string(SCRIPT)
                                .title('Script')
                                .description('Script that will run in each iteration.')
                                .required(true)
                                .renderingAsTextarea()
                                .renderingOption(
                                        StringRenderingConstants.DISPLAY_TYPE_KEY,
                                        StringRenderingConstants.DisplayType.CODE
                                )
                                .renderingOption(
                                        StringRenderingConstants.SCRIPT_TOKEN_AUTOCOMPLETE,
                                        StringRenderingConstants.ScriptTokenAutocomplete.ENABLED
                                )
                                .build()
                )
                .property(
                        PropertyBuilder.builder()
                                .string(SCRIPT_INTERPRETER)
                                .title('Invocation String')
                                .description(
                                        "Specify how to invoke the script file. \n"+
                                                "  By default the temporary script file path will be appended to this string, followed by any arguments. \n"+
                                                "  Include <code>\${scriptfile}</code> anywhere to change the file path argument location:\n"+
                                                "  <p><em>Examples</em>:</p> \n"+
                                                "  <ul>\n"+
                                                "  <li><code>sudo \${scriptfile}</code></li> \n" +
                                                "  <li><code>time \${scriptfile}</code></li> \n" +
                                                "  <li><code>python -u \${scriptfile}</code></li>\n" +
                                                "  <li><code>mytool -f \${scriptfile} -action execute -args</code></li>\n" +
                                                "  </ul>"
                                )
                                .required(false)
                                .build()
                )
                .property(
                        PropertyBuilder.builder()
                                .string(FILE_EXTENSION)
                                .title('File Extension')
                                .description(
                                        "The file extension is used by the script file when it is copied to the node. "+
                                                "Leave blank to use the default for the target node.\n"+

                                    "  The <code>.</code> is optional.\n" +
                                        "  " +
                                        "E.g.\\: <code>.ps1</code>, or <code>abc</code>."
                                )
                                .required(false)
                                .build()
                )
                .property(
                        PropertyBuilder.builder()
                                .booleanType(PRINT_ITERATION_DATA)
                                .title('Print Iteration data')
                                .description("Print the detail of the captured iteration variables  \n.")
                                .required(false)
                                .defaultValue("false")
                                .build()
                )
                .build()
    }

    void executeStep(final PluginStepContext context, final Map<String, Object> configuration) throws StepException {

        // Both values must be plain integer text, because Integer.valueOf and Long.valueOf reject
        // anything else and the step then fails before any run. For example, "3" gives at most
        // three attempts.
        int retries = Integer.valueOf(configuration.get(RETRIES).toString())
        long retriesDelay = Long.valueOf(configuration.get(RETRIES_DELAY).toString())
        // Groovy casts the Object map values to String here; optional fields that were left unset
        // stay null.
        String script = configuration.get(SCRIPT)
        String scriptInterpreter = configuration.get(SCRIPT_INTERPRETER)
        String fileExtension = configuration.get(FILE_EXTENSION)
        // Boolean.valueOf is true only for the text "true" in any letter case, so an absent or
        // other value gives false, the same as the declared default.
        boolean printIterationVariables = Boolean.valueOf(configuration.get(PRINT_ITERATION_DATA))

        ScriptFileNodeStepUtils scriptUtils = new DefaultScriptFileNodeStepUtils()
        // An empty array means no arguments follow the script file path in the invocation.
        String[] args = new String[0]
        // count is declared outside the for loop because its value after the loop decides whether
        // the step failed.
        int count
        INodeEntry localNode = null
        // the script always runs on the framework's local node
        context.getNodes().each { node ->
            if(context.getFramework().isLocalNode(node)) {
                localNode = node
                // This return only ends the current closure call, not the each loop, so the scan
                // goes on over the remaining nodes. If several nodes count as local, the last one
                // wins.
                return
            }
        }

        // Groovy truth treats a null node as false, so a node set with no local node stops the
        // step before any script runs.
        if(!localNode){
            throw new StepException("Local node not found", StepFailureReason.ConfigurationFailure)
        }

        // Marks log entries as HTML so the div and bold markup below is rendered rather than shown
        // as text.
        Map meta = new HashMap()
        meta.put("content-data-type", "text/html")

        for (count = 0; count < retries; count++) {
            if(printIterationVariables){
                // The index is zero-based, so the first attempt logs "Running iteration 0".
                context.getLogger().log(2, "<div class='execution-log__gutter'><b>Running iteration ${count}</b></div>", meta)
                context.getLogger().log(2, "<div class='execution-log__gutter'><br></div>", meta)
            }

            // Each attempt builds a fresh execution context from the step's context and runs the
            // same script text on the local node.
            NodeExecutorResult nodeExecutorResult = scriptUtils.executeScriptFile(
                    ExecutionContextImpl.builder(context.getExecutionContext()).build(),
                    localNode,
                    script,
                    null,
                    null,
                    fileExtension,
                    args,
                    scriptInterpreter,
                    false,
                    context.getFramework().getExecutionService(),
                    true
            )

            // Only exit code 0 counts as success. Breaking here leaves count below retries, so the
            // check after the loop does not throw.
            if(nodeExecutorResult.resultCode == 0){
                context.getLogger().log(1, "Script ran successfully")
                break
            }
            // The delay follows every failed attempt, including the last one. With retries 3 and
            // delay 5, three failures sleep about 15 seconds in total before the exception is
            // raised.
            Thread.sleep(Duration.ofSeconds(retriesDelay).toMillis())
        }


        // Trace: with retries 3 and success on the second attempt, count is 1 at the break, so
        // there is no throw. If all three attempts fail, count ends at 3 and the step fails. With
        // retries 0 the loop never runs, count 0 >= 0 holds, and the step fails without running
        // the script.
        if (count >= retries) {
            throw new StepException("Max number of iterations reached", StepFailureReason.ConfigurationFailure)
        }
    }
}
