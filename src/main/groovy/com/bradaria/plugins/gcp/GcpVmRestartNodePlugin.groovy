/*
 * Provides a workflow node step that restarts the GCP VM named by the node's instanceName
 * attribute. The static DESCRIPTION declares three optional properties: project ID, zone and
 * access key. Their help text says that blank values fall back to project-level or framework-level
 * settings. executeNodeStep hands the step configuration, context and plugin group to
 * GcpPluginUtil.authenticationSettings to obtain a GcpManager, then calls restartInstance. It
 * writes one JSON log entry before the restart and one after, the second reporting the elapsed
 * seconds.
 */
package com.bradaria.plugins.gcp

import com.dtolabs.bradaria.core.common.INodeEntry
import com.dtolabs.bradaria.core.execution.workflow.steps.StepException
import com.dtolabs.bradaria.core.plugins.Plugin
import com.dtolabs.bradaria.core.plugins.configuration.Describable
import com.dtolabs.bradaria.core.plugins.configuration.Description
import com.dtolabs.bradaria.core.plugins.configuration.PropertyUtil
import com.dtolabs.bradaria.plugins.config.ConfiguredBy
import com.dtolabs.bradaria.plugins.step.NodeStepPlugin
import com.dtolabs.bradaria.plugins.step.PluginStepContext
import com.dtolabs.bradaria.plugins.util.DescriptionBuilder
import com.bradaria.plugins.gcp.gcp.GcpManager
import com.bradaria.plugins.gcp.util.GcpPluginUtil
import groovy.json.JsonOutput

/**
 * Node step that restarts a GCP virtual machine
 */
@Plugin(name = GcpVmRestartNodePlugin.PROVIDER_NAME, service = "WorkflowNodeStep")
class GcpVmRestartNodePlugin implements NodeStepPlugin, Describable , ConfiguredBy<GcpPluginGroup>{


    public static final String PROVIDER_NAME = "Gcp-vm-restart-step"
    public static final String PROVIDER_TITLE = "GCP / VM / Restart"
    public static final String PROVIDER_DESCRIPTION = "Restart a GCP Virtual Machine"

    /**
     * Property names declared in DESCRIPTION; the configuration map given to executeNodeStep is
     * keyed by these names.
     */
    public static final String PROJECT_ID = 'projectId'
    public static final String ZONE = 'zone'
    public static final String ACCESS_KEY = 'accessKey'

    GcpPluginGroup pluginGroup

    static final Map<String, Object> renderingOptionsAuthentication = GcpPluginUtil.getRenderOpt("Credentials", false)
    /**
     * Uses the same "Connection" group name as renderingOptionsConnection, so project, zone and
     * access key all render together, with extra flags applied only to the access key.
     */
    static final Map<String, Object> renderingOptionsAuthenticationStorage = GcpPluginUtil.getRenderOpt("Connection", false,false,true)
    static final Map<String, Object> renderingOptionsConfig = GcpPluginUtil.getRenderOpt("VM Properties", false)
    static final Map<String, Object> renderingOptionsConnection = GcpPluginUtil.getRenderOpt("Connection", false)

    /**
     * Built once at class load and returned unchanged by getDescription. The zone property is a
     * freeSelect over GcpPluginUtil.ZONES, so a zone outside that list can still be typed.
     * pluginGroup links the step to the shared GcpPluginGroup settings.
     */
    static Description DESCRIPTION = DescriptionBuilder.builder()
            .name(PROVIDER_NAME)
            .title(PROVIDER_TITLE)
            .pluginGroup(GcpPluginGroup.class)
            .description(PROVIDER_DESCRIPTION)
            .property(
                    PropertyUtil.string(
                            PROJECT_ID,
                            "Project ID",
                            "GCP Project to chose. Leave blank to set it at project(project.gcp.projectId) or framework level(gcp.projectId)",
                            false,
                            null,
                            null, null, renderingOptionsConnection
                    )
            )
            .property(
                    PropertyUtil.freeSelect(ZONE,
                            "Instance Zone",
                            "GCP Zone to chose. Leave blank to set it at project(project.gcp.zone) or framework level(gcp.zone)",
                            false,
                            null,
                            GcpPluginUtil.ZONES,
                            null,
                            null,
                            renderingOptionsConnection)
            )
            .property(
                    PropertyUtil.string(
                            ACCESS_KEY,
                            "Access Key",
                            "GCP Access Key to chose. Leave blank to set it at project(project.gcp.access_key_path) or framework level(gcp.access_key_path).",
                            false,
                            null,
                            null, null, renderingOptionsAuthenticationStorage
                    )
            )
            .build()

    @Override
    Description getDescription() {
        return DESCRIPTION
    }

    @Override
    void executeNodeStep(PluginStepContext context, Map<String, Object> configuration, INodeEntry node) throws StepException {

        // Resolution of project, zone and credentials is delegated here; if this call throws, the
        // step ends before either log entry is written.
        GcpManager manager = GcpPluginUtil.authenticationSettings(configuration, context, pluginGroup)
        String instanceName = node.attributes.get('instanceName')
        // The metadata marks each log message as JSON so the listener can treat the payload as
        // structured data.
        Map meta = new HashMap()
        meta.put("content-data-type", "application/json")
        Date t1 = new Date()
        // Each write serializes the list as a JSON array; it is cleared between writes so each
        // message carries exactly one entry.
        def log= []
        log.add([date: t1.format('yyyy/MM/dd HH:mm'), info: "Restarting VM"])
        context.executionContext.executionListener.log(2,JsonOutput.toJson(log),meta)
        // The second timestamp is taken only after this call returns, so the reported duration
        // covers the restart request itself.
        manager.restartInstance(instanceName)
        Date t2 = new Date()
        log.clear()
        // The millisecond difference is divided by 1000 with Groovy's decimal division, so
        // fractions are kept; e.g. t1 at 0 ms and t2 at 4500 ms reports 4.5 seconds.
        log.add([date: t2.format('yyyy/MM/dd HH:mm'), info: "Started Restarting VM after  ${(t2.time - t1.time)/1000} seconds"])
        context.executionContext.executionListener.log(2,JsonOutput.toJson(log),meta)
    }
}
