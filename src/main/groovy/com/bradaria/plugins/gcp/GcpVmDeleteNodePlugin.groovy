/*
 * Deletes the GCP virtual machine behind each node that a workflow step runs on. Bradaria calls
 * executeNodeStep once per target node. It builds a GcpManager from the step configuration, the
 * step context and the shared plugin group. It then reads the VM name from the node's instanceName
 * attribute and asks the manager to delete that VM. Two JSON-formatted log entries, one before and
 * one after the call, record timestamps and the elapsed time.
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
 * Registered under the node-step service, so it runs for each node rather than once per workflow.
 * The provider name is the lookup key, and it differs from the workflow-step delete plugin's name
 * only in letter case.
 */
@Plugin(service=ServiceNameConstants.WorkflowNodeStep,name=GcpVmDeleteNodePlugin.PROVIDER_NAME)
class GcpVmDeleteNodePlugin implements NodeStepPlugin, Describable, ConfiguredBy<GcpPluginGroup>{
    public static final String PROVIDER_NAME = "Gcp-vm-Delete-step"
    public static final String PROVIDER_TITLE = "GCP / VM / Delete"
    public static final String PROVIDER_DESCRIPTION = "Delete a GCP Virtual Machine"

    public static final String PROJECT_ID = "projectId"
    public static final String ZONE = "zone"
    public static final String ACCESS_KEY="accessKey"

    /**
     * Shared GCP settings supplied through ConfiguredBy and passed unchanged to
     * authenticationSettings.
     */
    GcpPluginGroup pluginGroup

    static final Map<String,Object> renderingOptionsAuthentication=GcpPluginUtil.getRenderOpt("Credentials",false)
    /**
     * Rendering options used only by the access-key field; the extra getRenderOpt flags set it
     * apart from the plain Connection options used by project and zone.
     */
    static final Map<String,Object> renderingOptionsAuthenticationStorage=GcpPluginUtil.getRenderOpt("Connection",false,false,true)
    static final Map<String,Object> renderingOptionsConfig=GcpPluginUtil.getRenderOpt("VM Properties",false)
    static final Map<String,Object> renderingOptionsConnection=GcpPluginUtil.getRenderOpt("Connection",false)

    /**
     * There is no instance-name property here because the VM comes from the node, and every field
     * below is marked not required, so each can be left blank.
     */
    static Description DESCRIPTION=DescriptionBuilder.builder()
        .name(PROVIDER_NAME)
        .title(PROVIDER_TITLE)
        .pluginGroup(GcpPluginGroup)
        .description(PROVIDER_DESCRIPTION)
        .property(
                PropertyUtil.string(
                        PROJECT_ID,
                        "Project ID",
                        "GCP Project to chose. Leave blank to set it at project(project.gcp.projectId) or framework level(gcp.projectId)",
                        false,
                        null,null,null,renderingOptionsConnection
                )
        )
        .property(
                PropertyUtil.freeSelect(
                        ZONE,
                        "Instance Zone",
                        "GCP Zone to chose. Leave blank to set it at project(project.gcp.zone) or framework level(gcp.zone)",
                        false,
                        null,GcpPluginUtil.ZONES,null,null,renderingOptionsConnection
                )
        )
        .property(
                PropertyUtil.string(
                        ACCESS_KEY,
                        "Access Key",
                        "GCP Access Key to chose. Leave blank to set it at project(project.gcp.access_key_path) or framework level(gcp.access_key_path).",
                        false,
                        null,null,null,renderingOptionsAuthenticationStorage
                )
        )
        .build()

    @Override
    Description getDescription() {
        return DESCRIPTION
    }

    @Override
    void executeNodeStep(PluginStepContext context, Map<String, Object> configuration, INodeEntry node) throws StepException {

        // The manager is built before the node is read, so a failure here stops the step before
        // anything is logged.
        GcpManager manager = GcpPluginUtil.authenticationSettings(configuration,context,pluginGroup)
        // This is null when the node has no instanceName attribute, and that null still reaches
        // deleteInstance.
        String instanceName = node.getAttributes().get("instanceName")

        // The metadata marks each message as JSON, so the listener receives the one-entry array as
        // structured content rather than plain text.
        Map meta=new HashMap()
        meta.put("content-data-type","application/json")
        Date t1 = new Date()
        def log=[]
        log.add([date:t1, info:'Deleting VM'])
        context.executionContext.executionListener.log(2,JsonOutput.toJson(log),meta)
        // Nothing catches an exception from the delete, so it leaves executeNodeStep and the
        // second log entry is not written.
        manager.deleteInstance(instanceName)
        Date t2 = new Date()
        log.clear()
        // Groovy's / on longs yields a BigDecimal, so 2500 ms is shown as 2.5 seconds, not 2.
        // Clearing the list first keeps this message a one-entry array.
        log.add([date:t2, info:"Started Deleting VM after  ${(t2.getTime()-t1.getTime())/1000} seconds"])
        context.executionContext.executionListener.log(2,JsonOutput.toJson(log),meta)
    }
}
