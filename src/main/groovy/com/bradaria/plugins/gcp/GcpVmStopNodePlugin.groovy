/*
 * Defines a Bradaria node step that stops the Compute Engine VM behind each node the job targets.
 * Bradaria renders the form from the static DESCRIPTION (project, zone and access key, with no
 * instance field) and calls executeNodeStep once per node. The instance name comes from that
 * node's instanceName attribute. A GcpManager is obtained from
 * GcpPluginUtil.authenticationSettings using the configuration, step context and injected plugin
 * group, and stopInstance is called on it. JSON log records are written before and after the call,
 * and the second one carries the elapsed time.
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
 * Registered under WorkflowNodeStep, which is why a node is passed in and used to pick the
 * instance.
 */
@Plugin(name = GcpVmStopNodePlugin.PROVIDER_NAME, service = ServiceNameConstants.WorkflowNodeStep)
class GcpVmStopNodePlugin implements NodeStepPlugin, Describable, ConfiguredBy<GcpPluginGroup> {
    public static final String PROVIDER_NAME = "Gcp-vm-stop-step"
    public static final String PROVIDER_TITLE = "GCP / VM / Stop"
    public static final String PROVIDER_DESCRIPTION = "Stop a GCP Virtual Machine"

    /**
     * There is no instance-name key here, so only these three fields reach the configuration map.
     */
    public static final String PROJECT_ID = "projectId"
    public static final String ZONE = "zone"
    public static final String ACCESS_KEY = "accessKey"

    /**
     * Injected through ConfiguredBy and handed unchanged to authenticationSettings.
     */
    GcpPluginGroup pluginGroup
    static final Map<String, Object> renderingOptionsAuthentication = GcpPluginUtil.getRenderOpt('Credentials', false)
    static final Map<String, Object> renderingOptionsAuthenticationStorage = GcpPluginUtil.getRenderOpt('Connection', false, false, true)
    static final Map<String, Object> renderingOptionsConfig = GcpPluginUtil.getRenderOpt('VM Properties', false)
    static final Map<String, Object> renderingOptionsConnection = GcpPluginUtil.getRenderOpt('Connection', false)

    @Override
    Description getDescription() {
        DESCRIPTION
    }

    /**
     * The rendering option maps above must stay declared before this builder, because static
     * fields initialize in declaration order.
     */
    static Description DESCRIPTION = DescriptionBuilder.builder()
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
                null,
                null,
                null,
                renderingOptionsConnection
            )
        )
        .property(
            PropertyUtil.freeSelect(
                ZONE,
                "Instance Zone",
                "GCP Zone to chose. Leave blank to set it at project(project.gcp.zone) or framework level(gcp.zone)",
                false,
                null,
                GcpPluginUtil.ZONES,
                null,
                null,
                renderingOptionsConnection
            )
        )
        .property(
            PropertyUtil.string(
                ACCESS_KEY,
                "Access Key",
                "GCP Access Key to chose. Leave blank to set it at project(project.gcp.access_key_path) or framework level(gcp.access_key_path).",
                false,
                null,
                null,
                null,
                renderingOptionsAuthenticationStorage
            )
        )
        .build()

    @Override
    void executeNodeStep(PluginStepContext context, Map<String, Object> configuration, INodeEntry node) throws StepException {
        // The manager is built before the node attribute is read, so authenticationSettings runs
        // even for a node lacking instanceName.
        GcpManager manager = GcpPluginUtil.authenticationSettings(configuration,context,pluginGroup)

        // A node without this attribute yields null, and that null is passed to stopInstance
        // unchanged.
        String instanceName = node.getAttributes().get("instanceName")

        // Build metadata to render data as JSON in the Bradaria UI
        Map meta = new HashMap()
        meta.put("content-data-type", "application/json")

        Date t1 = new Date()
        // The list is reused and cleared between messages, so each log call sends a one-element
        // JSON array.
        def log = new ArrayList()
        log.add([date: t1, info: "Stoping VM"])
        context.getExecutionContext().getExecutionListener().log(2,JsonOutput.toJson(log),meta)
        // If stopInstance throws, the step ends here for this node without the completion record.
        manager.stopInstance(instanceName)
        Date t2 = new Date()
        log.clear()
        // Elapsed seconds are milliseconds divided by 1000 as a decimal, so 30250 ms reads as
        // 30.25.
        log.add([date: t2, info: "Started stoping VM after  ${(t2.getTime()-t1.getTime())/1000} seconds"])
        context.getExecutionContext().getExecutionListener().log(2,JsonOutput.toJson(log),meta)
    }
}
