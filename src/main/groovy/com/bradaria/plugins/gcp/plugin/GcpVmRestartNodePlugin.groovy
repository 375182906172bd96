/*
 * Registers a Bradaria workflow node step that restarts the GCP virtual machine behind the current
 * node. The static DESCRIPTION offers the same three optional connection settings as the delete
 * step. executeNodeStep gets a GcpManager from GcpPluginUtil using the configuration and context,
 * logs a JSON start entry, calls restartInstance with the node's instanceName attribute, and then
 * logs the elapsed time.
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
@Plugin(service="WorkflowNodeStep",name="Gcp-vm-restart-step")
class GcpVmRestartNodePlugin implements NodeStepPlugin, Describable{
    public static final String PROVIDER_NAME = 'Gcp-vm-restart-step'
    public static final String PROVIDER_TITLE = 'Gcp / VM / Restart'
    public static final String PROVIDER_DESCRIPTION = 'Restart an Gcp Virtual Machine'

    public static final String PROJECT_ID = 'projectId'
    public static final String ZONE = 'zone'
    public static final String ACCESS_KEY = 'accessKey'

    static final Map<String,Object> renderingOptionsAuthentication = GcpPluginUtil.getRenderOpt("Credentials",false)
    static final Map<String,Object> renderingOptionsAuthenticationStorage = GcpPluginUtil.getRenderOpt("Connection",false,false,true)
    static final Map<String,Object> renderingOptionsConfig = GcpPluginUtil.getRenderOpt("VM Properties",false)
    static final Map<String, Object> renderingOptionsConnection=GcpPluginUtil.getRenderOpt("Connection", false)

    /**
     * Every property is optional with no default. The zone free select lists GcpPluginUtil.ZONES
     * but also accepts a value that is not in that list.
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
        // GcpPluginUtil resolves the connection from the step configuration and the run context,
        // and the restart call below depends on the manager it returns.
        GcpManager manager = GcpPluginUtil.authenticationSettings(configuration,context)
        // If the node has no instanceName attribute, null is handed to restartInstance as is.
        String instanceName = node.getAttributes().get("instanceName")
        Map meta = new HashMap()
        meta.put("content-data-type", "application/json")

        Date t1 = new Date()
        def log = new ArrayList<Map>()
        // Each message is a JSON array of date/info maps. Dates stop at the minute, so the finer
        // duration is written into the second message's text.
        log.add([ "date" : t1.format("yyyy/MM/dd HH:mm"), "info" : "Restarting VM"])
        context.getExecutionContext().getExecutionListener().log(2,JsonOutput.toJson(log),meta)

        manager.restartInstance(instanceName)

        Date t2 = new Date()
        // The list is reused, so clearing it keeps the second message to the finish entry alone.
        log.clear()
        // The millisecond difference divided by 1000 gives a Groovy decimal: 2300 ms prints 2.3
        // seconds. The span covers the first log call plus restartInstance.
        log.add([ "date" : t2.format("yyyy/MM/dd HH:mm"), "info" : "Started Restarting VM after  ${(t2.getTime()-t1.getTime())/1000} seconds"])
        context.getExecutionContext().getExecutionListener().log(2,JsonOutput.toJson(log),meta)
    }
}
