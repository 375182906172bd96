/*
 * Registers a Bradaria workflow node step that deletes the GCP virtual machine behind the current
 * node. The static DESCRIPTION declares optional project, zone and access key settings.
 * executeNodeStep passes the step configuration and context to GcpPluginUtil to get a GcpManager,
 * logs a JSON start entry, calls deleteInstance with the node's instanceName attribute, then logs
 * the elapsed time.
 */
package com.bradaria.plugins.gcp.plugin

import com.dtolabs.bradaria.core.common.INodeEntry
import com.dtolabs.bradaria.core.execution.workflow.steps.StepException
import com.dtolabs.bradaria.core.plugins.Plugin
import com.dtolabs.bradaria.core.plugins.configuration.Describable
import com.dtolabs.bradaria.core.plugins.configuration.Description
import com.dtolabs.bradaria.core.plugins.configuration.PropertyUtil
import com.dtolabs.bradaria.plugins.step.NodeStepPlugin
import com.dtolabs.bradaria.plugins.step.PluginStepContext
import com.dtolabs.bradaria.plugins.util.DescriptionBuilder
import com.bradaria.plugins.gcp.gcp.GcpManager
import com.bradaria.plugins.gcp.util.GcpPluginUtil

import groovy.json.JsonOutput

/**
 * This name must match PROVIDER_NAME, which DESCRIPTION reports back to Bradaria.
 */
@Plugin(service="WorkflowNodeStep",name="Gcp-vm-Delete-step")
class GcpVmDeleteNodePlugin implements NodeStepPlugin, Describable{
    public static final String PROVIDER_NAME = 'Gcp-vm-Delete-step'
    public static final String PROVIDER_TITLE = 'Gcp / VM / Delete'
    public static final String PROVIDER_DESCRIPTION = 'Delete an Gcp Virtual Machine'

    public static final String PROJECT_ID = 'projectId'
    public static final String ZONE = 'zone'
    public static final String ACCESS_KEY = 'accessKey'

    static final Map<String,Object> renderingOptionsAuthentication = GcpPluginUtil.getRenderOpt("Credentials",false)
    static final Map<String,Object> renderingOptionsAuthenticationStorage = GcpPluginUtil.getRenderOpt("Connection",false,false,true)
    static final Map<String,Object> renderingOptionsConfig = GcpPluginUtil.getRenderOpt("VM Properties",false)
    static final Map<String, Object> renderingOptionsConnection=GcpPluginUtil.getRenderOpt("Connection", false)

    /**
     * All three properties are optional with no default. The zone field offers GcpPluginUtil.ZONES
     * as choices, but as a free select it also accepts typed values.
     */
    static Description DESCRIPTION = DescriptionBuilder.builder()
            .name(PROVIDER_NAME)
            .title(PROVIDER_TITLE)
            .description(PROVIDER_DESCRIPTION)
            .property(PropertyUtil.string(PROJECT_ID, "Project ID",
                                          "GCP Project to chose. Leave blank to set it at project(project.gcp.projectId) or framework level(gcp.projectId)",
                    false, null, null, null, renderingOptionsConnection))
            .property(PropertyUtil.freeSelect(ZONE, "Instance Zone",
                                              "GCP Zone to chose. Leave blank to set it at project(project.gcp.zone) or framework level(gcp.zone)",
                    false, null, GcpPluginUtil.ZONES, null, null, renderingOptionsConnection))
            .property(PropertyUtil.string(ACCESS_KEY, "Access Key",
                                              "GCP Access Key to chose. Leave blank to set it at project(project.gcp.access_key_path) or framework level(gcp.access_key_path).",
                    false, null, null, null, renderingOptionsAuthenticationStorage))
            .build()

    Description getDescription(){
        return DESCRIPTION
    }

    public void executeNodeStep(PluginStepContext context, Map<String, Object> configuration, INodeEntry node)
            throws StepException {
        // Connection settings come wholly from GcpPluginUtil, built from the step configuration
        // and the run context, and the manager must exist before the delete call.
        GcpManager manager = GcpPluginUtil.authenticationSettings(configuration,context)
        // A node lacking the instanceName attribute yields null here, which is passed to
        // deleteInstance unchanged.
        String instanceName = node.getAttributes().get("instanceName")
        Map meta = new HashMap()
        meta.put("content-data-type", "application/json")

        Date t1 = new Date()
        def log = new ArrayList<Map>()
        // Each message is a JSON array of date/info maps. The date has only minute precision, so
        // the exact duration goes in the second message's text.
        log.add([ "date" : t1.format("yyyy/MM/dd HH:mm"), "info" : "Deleting VM"])
        context.getExecutionContext().getExecutionListener().log(2,JsonOutput.toJson(log),meta)

        manager.deleteInstance(instanceName)

        Date t2 = new Date()
        // Clearing the reused list keeps the second message to one entry instead of repeating the
        // start entry.
        log.clear()
        // Groovy division of the millisecond difference gives a decimal: 1500 ms prints 1.5
        // seconds. The span covers the first log call plus deleteInstance.
        log.add([ "date" : t2.format("yyyy/MM/dd HH:mm"), "info" : "Started Deleting VM after  ${(t2.getTime()-t1.getTime())/1000} seconds"])
        context.getExecutionContext().getExecutionListener().log(2,JsonOutput.toJson(log),meta)
    }
}
