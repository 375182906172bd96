/*
 * Starts the Compute Engine virtual machine behind each target node, as a node step that Bradaria
 * runs once for every node in the job's node set. DESCRIPTION defines only project, zone and
 * access key fields; the instance to start is not configured but read from the node's instanceName
 * attribute. For each node, executeNodeStep builds a fresh GcpManager from the configuration,
 * context and injected plugin group, starts the instance, and logs JSON entries before and after
 * so their timestamps show the elapsed time.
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

/**
 * Registering under WorkflowNodeStep rather than WorkflowStep is what makes Bradaria pass an
 * INodeEntry and repeat the step for every matched node.
 */
@Plugin(service= ServiceNameConstants.WorkflowNodeStep, name=GcpVmStartNodePlugin.PROVIDER_NAME)
class GcpVmStartNodePlugin implements NodeStepPlugin, Describable, ConfiguredBy<GcpPluginGroup> {

    public static final String PROVIDER_NAME        ='Gcp-vm-start-step'
    public static final String PROVIDER_TITLE       ='GCP / VM / Start'
    public static final String PROVIDER_DESCRIPTION = 'Start a GCP Virtual Machine'
    public static final String PROJECT_ID           = 'projectId'
    public static final String ZONE                 = 'zone'
    public static final String ACCESS_KEY           = 'accessKey'


    GcpPluginGroup pluginGroup

    static final Map<String, Object> renderingOptionsAuthentication            = GcpPluginUtil.getRenderOpt('Credentials', false)
    static final Map<String, Object> renderingOptionsAuthenticationStorage     = GcpPluginUtil.getRenderOpt('Connection', false,false,true)
    static final Map<String, Object> renderingOptionsConfig                     = GcpPluginUtil.getRenderOpt('VM Properties', false)
    static final Map<String, Object> renderingOptionsConnection                 = GcpPluginUtil.getRenderOpt('Connection', false)

    /**
     * Unlike the restart step, no instance name field is declared here, because the target comes
     * from each node's attributes.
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
    void executeNodeStep(PluginStepContext context, Map<String, Object> configuration, INodeEntry node) throws StepException {

        // If building the manager throws, it does so before the node is examined, so a
        // configuration or credential error stops the step even for a node lacking instanceName.
        GcpManager manager = GcpPluginUtil.authenticationSettings(configuration,context,pluginGroup)

        // The node's instanceName attribute must hold the VM name; a node without it yields null,
        // which is passed to startInstance unchecked.
        String instanceName = node.attributes.get('instanceName')

        Map meta = new HashMap<>()
        // The JSON content type lets the log viewer render the two entries as structured data.
        meta.put("content-data-type", "application/json")



        def t1= new Date()

        // One list is reused and cleared between messages, so each call logs a one-element array
        // holding a date and an info text.
        def log = []
        log.add([date:t1,info:"Starting VM"])
        context.executionContext.executionListener.log(2,JsonOutput.toJson(log),meta)

        // Runs synchronously for this node; an exception from the manager fails this node's step
        // and skips the closing log entry.
        manager.startInstance(instanceName)
        def t2= new Date()


        log.clear()
        // Groovy's / on the two long millisecond values yields a decimal, so 1200 ms reads as 1.2
        // seconds.
        log.add([date:t2,info:"Started Starting VM after  ${(t2.time-t1.time)/1000} seconds"])
        context.executionContext.executionListener.log(2,JsonOutput.toJson(log),meta)


    }



}
