/*
 * Restarts one named Compute Engine virtual machine as a workflow step that runs once per job step
 * rather than once per node. Bradaria reads DESCRIPTION to show the project, zone, instance name
 * and access key fields, then calls executeStep with the entered values. executeStep turns those
 * values and the injected plugin group into a GcpManager, asks it to restart the instance, and
 * writes a JSON log entry before and after the call so the two timestamps show the elapsed time.
 */
package com.bradaria.plugins.gcp

import com.dtolabs.bradaria.core.execution.workflow.steps.StepException
import com.dtolabs.bradaria.core.plugins.Plugin
import com.dtolabs.bradaria.core.plugins.configuration.Describable
import com.dtolabs.bradaria.core.plugins.configuration.Description
import com.dtolabs.bradaria.core.plugins.configuration.PropertyUtil
import com.dtolabs.bradaria.plugins.ServiceNameConstants
import com.dtolabs.bradaria.plugins.config.ConfiguredBy
import com.dtolabs.bradaria.plugins.step.PluginStepContext
import com.dtolabs.bradaria.plugins.step.StepPlugin
import com.dtolabs.bradaria.plugins.util.DescriptionBuilder
import com.bradaria.plugins.gcp.gcp.GcpManager
import com.bradaria.plugins.gcp.util.GcpPluginUtil
import groovy.json.JsonOutput

/**
 * Registering as a WorkflowStep provider means the step gets no target node and is configured once
 * in the job.
 */
@Plugin(service= ServiceNameConstants.WorkflowStep, name=GcpVmRestartPlugin.PROVIDER_NAME)
class GcpVmRestartPlugin implements StepPlugin, Describable, ConfiguredBy<GcpPluginGroup>{

    public static final String PROVIDER_NAME        ='Gcp-vm-restart-step'
    public static final String PROVIDER_TITLE       ='GCP / VM / Restart'
    public static final String PROVIDER_DESCRIPTION ='Restart a GCP Virtual Machine'
    public static final String PROJECT_ID           = 'projectId'
    public static final String ZONE                 = 'zone'
    public static final String INSTANCE_NAME        = 'instanceName'
    public static final String ACCESS_KEY           = 'accessKey'

    /**
     * Bradaria injects the shared GCP group settings through ConfiguredBy; this class only passes
     * them to GcpPluginUtil.authenticationSettings and reads nothing from them itself.
     */
    GcpPluginGroup pluginGroup


    static final Map<String, Object> renderingOptionsAuthentication            = GcpPluginUtil.getRenderOpt('Credentials', false)
    static final Map<String, Object> renderingOptionsAuthenticationStorage     = GcpPluginUtil.getRenderOpt('Connection', false,false,true)
    static final Map<String, Object> renderingOptionsConfig                     = GcpPluginUtil.getRenderOpt('VM Properties', false)
    static final Map<String, Object> renderingOptionsConnection                 = GcpPluginUtil.getRenderOpt('Connection', false)

    /**
     * Built once when the class loads; instance name is the only required field, and project, zone
     * and access key are optional.
     */
    static Description DESCRIPTION = DescriptionBuilder.builder()
            .name(PROVIDER_NAME)
            .title(PROVIDER_TITLE)
            .pluginGroup(GcpPluginGroup)
            .description(PROVIDER_DESCRIPTION)
            .property(PropertyUtil.string(PROJECT_ID, 'Project ID',
                    'GCP Project to chose. Leave blank to set it at project(project.gcp.projectId) or framework level(gcp.projectId)',
                    false, null, null,null,renderingOptionsConnection))
            .property(
                    PropertyUtil.freeSelect(
                            //name
                            ZONE,
                            //title
                            'Instance Zone',
                            //description
                            'GCP Zone to chose. Leave blank to set it at project(project.gcp.zone) or framework level(gcp.zone)',
                            //required
                            false,
                            //default value
                            null,
                            //for free select -- which values should we allow
                            //(don't use single element null, javascript plugins don't work)
                            GcpPluginUtil.ZONES,
                            //validator
                            null,
                            //scope
                            null,
                            //rendering options
                            renderingOptionsConnection
                    )
            )
            .property(PropertyUtil.string(INSTANCE_NAME, "Instance Name",
                    "Gcp Instance Name",
                    true,null,null,null,renderingOptionsConfig))
            .property(
                    PropertyUtil.string(
                            //name
                            ACCESS_KEY,
                            //title
                            'Access Key',
                            //description
                            'GCP Access Key to chose. Leave blank to set it at project(project.gcp.access_key_path) or framework level(gcp.access_key_path).',
                            //required
                            false,
                            //default value
                            null,
                            //validator
                            null,
                            //scope
                            null,
                            //rendering options
                            renderingOptionsAuthenticationStorage
                    )
            )
            .build()

    @Override
    Description getDescription() {
        return DESCRIPTION
    }

    @Override
    void executeStep(PluginStepContext context, Map<String, Object> configuration) throws StepException {

        // Looked up with the key constant of GcpVmStartPlugin rather than this class's own
        // INSTANCE_NAME, so both constants must hold the same value for the field declared above
        // to be found.
        String instanceName = configuration.get(GcpVmStartPlugin.INSTANCE_NAME)

        // Project, zone and credentials are resolved from configuration, step context and plugin
        // group inside this helper; the returned manager is used only for the restart below.
        GcpManager manager = GcpPluginUtil.authenticationSettings(configuration,context,pluginGroup)

        Map meta = new HashMap<>()
        // Marks each logged message as JSON so the Bradaria log viewer can render the entries
        // instead of raw text.
        meta.put("content-data-type", "application/json")



        def t1= new Date()

        // One list is reused and cleared between messages, so each log call emits a one-element
        // JSON array.
        def log = []
        log.add([date:t1,info:"Restarting VM"])
        context.executionContext.executionListener.log(2,JsonOutput.toJson(log),meta)

        // Blocks until the manager returns; an exception here ends the step and the closing log
        // entry is never written.
        manager.restartInstance(instanceName)
        def t2= new Date()


        log.clear()
        // Groovy's / on the two millisecond counts yields a BigDecimal, so a call taking 2500 ms
        // is reported as 2.5 seconds rather than rounded down.
        log.add([date:t2,info:"Started restarting VM after  ${(t2.time-t1.time)/1000} seconds"])
        context.executionContext.executionListener.log(2,JsonOutput.toJson(log),meta)


    }



}
