/*
 * Restarts the Cloud SQL instance named by the target node's sqlInstanceName attribute, as a
 * workflow node step. The step's form is built in code through Describable rather than
 * annotations, exposing two optional properties, a project ID and an access key path. On
 * execution, GcpPluginUtil.authenticationSettings combines the step configuration, the step
 * context and the injected plugin group into a GcpManager. The step then writes a JSON start
 * message, asks the manager to restart the instance, and writes a second JSON message with the
 * elapsed seconds.
 */
package com.bradaria.plugins.gcp

import com.dtolabs.bradaria.core.common.INodeEntry
import com.dtolabs.bradaria.core.execution.workflow.steps.StepException
import com.dtolabs.bradaria.core.plugins.Plugin
import com.dtolabs.bradaria.core.plugins.configuration.Describable
import com.dtolabs.bradaria.core.plugins.configuration.Description
import com.dtolabs.bradaria.core.plugins.configuration.PropertyUtil
import com.dtolabs.bradaria.plugins.ServiceNameConstants
import com.dtolabs.bradaria.plugins.config.ConfiguredBy
import com.dtolabs.bradaria.plugins.step.NodeStepPlugin
import com.dtolabs.bradaria.plugins.step.PluginStepContext
import com.dtolabs.bradaria.plugins.util.DescriptionBuilder
import com.bradaria.plugins.gcp.gcp.GcpManager
import com.bradaria.plugins.gcp.util.GcpPluginUtil

import groovy.json.JsonOutput

@Plugin(service = ServiceNameConstants.WorkflowNodeStep, name = GcpSqlInstanceRestartNodePlugin.PROVIDER_NAME)
class GcpSqlInstanceRestartNodePlugin implements NodeStepPlugin,Describable,ConfiguredBy<GcpPluginGroup>{
    public static final String PROVIDER_NAME = 'Gcp-sql-instance-restart-step'
    public static final String PROVIDER_TITLE = 'GCP / SQLInstance / Restart'
    public static final String PROVIDER_DESCRIPTION = 'Restart a GCP SQL Instance'

    /**
     * Keys into the configuration map that executeNodeStep receives and passes on to
     * GcpPluginUtil.authenticationSettings.
     */
    public static final String PROJECT_ID = 'projectId'
    public static final String ACCESS_KEY = 'accessKey'

    //plugin group variables
    GcpPluginGroup pluginGroup

    static final Map<String,Object> renderingOptionsAuthentication =
            GcpPluginUtil.getRenderOpt(
                    'Credentials',
                    false
            )
    /**
     * This four-argument variant, grouped under "Connection", is the rendering set attached to the
     * ACCESS_KEY property below.
     */
    static final Map<String,Object> renderingOptionsAuthenticationStorage =
            GcpPluginUtil.getRenderOpt(
                    'Connection',
                    false,
                    false,
                    true
            )
    static final Map<String,Object> renderingOptionsConfig =
            GcpPluginUtil.getRenderOpt('VM Properties', false)

    /**
     * Attached to PROJECT_ID and shares the "Connection" group name with the access key options,
     * so both properties render under the same heading.
     */
    static final Map<String,Object> renderingOptionsConnection =
            GcpPluginUtil.getRenderOpt('Connection',false)

    /**
     * Built once when the class loads; pluginGroup(GcpPluginGroup) links the form to the shared
     * group so its settings can be offered alongside these two properties.
     */
    static Description DESCRIPTION = DescriptionBuilder.builder()
            .name(PROVIDER_NAME)
            .title(PROVIDER_TITLE)
            .pluginGroup(GcpPluginGroup)
            .description(PROVIDER_DESCRIPTION)
            .property(
                    PropertyUtil.string(
                            PROJECT_ID,
                            'Project ID',
                            'GCP Project to chose. Leave blank to set it at project(project.gcp.projectId) or ' +
                                    'framework level(gcp.projectId)',
                            false,
                            null,
                            null,
                            null,
                            renderingOptionsConnection
                    )
            )
            .property(
                    PropertyUtil.string(
                            ACCESS_KEY,
                            'Access Key',
                            'GCP Access Key to chose. Leave blank to set it at project(project.gcp.access_key_path) or ' +
                                    'framework level(gcp.access_key_path).',
                            false,
                            null,
                            null,
                            null,
                            renderingOptionsAuthenticationStorage
                    )
            )
            .build()


    @Override
    Description getDescription() {
        return DESCRIPTION
    }

    @Override
    void executeNodeStep(
            PluginStepContext context,
            Map<String, Object> configuration,
            INodeEntry entry
    ) throws StepException {

        // Authentication is resolved before anything is logged, so any failure raised here
        // surfaces before the "Restarting" message appears.
        GcpManager manager = GcpPluginUtil.authenticationSettings(
                configuration,
                context,
                pluginGroup
        )

        // The instance name comes from the node's attributes, not the step configuration, so
        // running the step over several nodes restarts each node's own instance.
        String sqlInstanceName = entry.getAttributes().get('sqlInstanceName')
        // This metadata marks each log payload as JSON so log consumers can parse the text instead
        // of showing it raw.
        Map meta=new HashMap()
        meta.put("content-data-type","application/json")
        Date t1=new Date()
        def log=new ArrayList()
        // The list is serialised as a one-element JSON array, for example [{"date": ..., "info":
        // "Restarting Sql Instance"}].
        log.add([date:t1,info:"Restarting Sql Instance"])
        // Level 2 is the info level in Bradaria's numbering, so both messages appear at normal
        // verbosity.
        context.executionContext.executionListener.log(
                2,
                JsonOutput.toJson(log),
                meta
        )
        // The elapsed time reported next covers whatever this call does before it returns.
        manager.restartGcpSqlInstance(sqlInstanceName)
        Date t2=new Date()
        // Clearing the list makes the second log entry a one-element array instead of repeating
        // the start message.
        log.clear()
        // Groovy's / on two longs yields a BigDecimal, so 2500 ms prints as 2.5 seconds rather
        // than truncating to 2.
        log.add([date:t2,
              info:"Started Restarting Sql Instance after  ${(t2.getTime()-t1.getTime())/1000} seconds"])
        context.executionContext.executionListener.log(
                2, JsonOutput.toJson(log), meta
        )
    }
}
