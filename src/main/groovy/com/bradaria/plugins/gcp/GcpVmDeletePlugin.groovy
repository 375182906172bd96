/*
 * Deletes one GCP virtual machine named directly in the step configuration, as a workflow step
 * that runs once rather than per node. executeStep reads the required instance name and builds a
 * GcpManager from the configuration, the step context and the shared plugin group. It then calls
 * the manager's delete. Two JSON log entries at level 2, one before and one after the call, record
 * timestamps and the elapsed seconds. Project, zone and access key may be left blank in the form.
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
 * Registered under the workflow-step service, so Bradaria calls executeStep without a node. The
 * provider name is the lookup key, and the title matches the node-step variant.
 */
@Plugin(service=ServiceNameConstants.WorkflowStep,name=GcpVmDeletePlugin.PROVIDER_NAME)
class GcpVmDeletePlugin implements StepPlugin, Describable, ConfiguredBy<GcpPluginGroup>{
    public static final String PROVIDER_NAME = "Gcp-vm-delete-step"
    public static final String PROVIDER_TITLE = "GCP / VM / Delete"
    public static final String PROVIDER_DESCRIPTION = "Delete a GCP Virtual Machine"

    public static final String PROJECT_ID = "projectId"
    public static final String ZONE = "zone"
    public static final String INSTANCE_NAME = "instanceName"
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
     * Instance name is the only required property and is grouped under VM Properties; project,
     * zone and access key are grouped under Connection.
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
                        INSTANCE_NAME,
                        "Instance Name",
                        "Gcp Instance Name",
                        true,
                        null,null,null,renderingOptionsConfig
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
    void executeStep(PluginStepContext context, Map<String, Object> configuration) throws StepException {
        // The value is taken as given, with no trimming or check, and is read before the manager
        // is built. The Map lookup yields null if the key is absent.
        String instanceName = configuration.get(INSTANCE_NAME)
        GcpManager manager = GcpPluginUtil.authenticationSettings(configuration,context,pluginGroup)

        Map meta=new HashMap()
        meta.put("content-data-type","application/json")
        // t1 is captured before the first log write, so the reported duration also includes that
        // logging.
        Date t1 = new Date()
        def log=[]
        log.add([date:t1, info:'Deleting VM'])
        context.executionContext.executionListener.log(2,JsonOutput.toJson(log),meta)
        // Nothing catches an exception from the delete, so it leaves executeStep and the second
        // log entry is not written.
        manager.deleteInstance(instanceName)
        Date t2 = new Date()
        log.clear()
        // Groovy's / on longs gives a BigDecimal, so an elapsed 1200 ms prints as 1.2 seconds. The
        // earlier clear() keeps this a single-entry array.
        log.add([date:t2, info:"Deleting VM after  ${(t2.getTime()-t1.getTime())/1000} seconds"])
        context.executionContext.executionListener.log(2,JsonOutput.toJson(log),meta)

    }

}
