/*
 * Defines a Bradaria workflow step that starts one named Compute Engine VM. Bradaria renders the
 * step's form from the static DESCRIPTION (project, zone, a required instance name, access key)
 * and then calls executeStep with the entered values. executeStep gets a GcpManager from
 * GcpPluginUtil.authenticationSettings, built from that configuration, the step context and the
 * injected plugin group, and calls startInstance on it. It writes a one-entry JSON log record
 * before and after the call, and the second record carries the elapsed seconds.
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
 * Registered as a workflow step, not a node step, so it runs once per step and takes the instance
 * name from its own configuration rather than from a node.
 */
@Plugin(name = GcpVmStartPlugin.PROVIDER_NAME, service = ServiceNameConstants.WorkflowStep)
class GcpVmStartPlugin implements StepPlugin, Describable, ConfiguredBy<GcpPluginGroup> {
    public static final String PROVIDER_NAME = "Gcp-vm-start-step"
    public static final String PROVIDER_TITLE = "GCP / VM / Start"
    public static final String PROVIDER_DESCRIPTION = "Start a GCP Virtual Machine"

    /**
     * These keys name the form fields in DESCRIPTION and are the keys of the configuration map
     * handed to executeStep, so a renamed key changes both.
     */
    public static final String PROJECT_ID = "projectId"
    public static final String ZONE = "zone"
    public static final String INSTANCE_NAME = "instanceName"
    public static final String ACCESS_KEY = "accessKey"

    /**
     * Set by Bradaria through ConfiguredBy and passed unchanged to authenticationSettings.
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
     * Static fields initialize in declaration order, so the rendering option maps above must stay
     * declared before this builder or it would read them as null.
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
                INSTANCE_NAME,
                "Instance Name",
                "Gcp Instance Name",
                true,
                null,
                null,
                null,
                renderingOptionsConfig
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
    void executeStep(PluginStepContext context, Map<String, Object> configuration) throws StepException {
        // Only the instance name is read here, and DESCRIPTION marks it required; project, zone
        // and key stay in the configuration map for authenticationSettings.
        String instanceName = configuration.get(INSTANCE_NAME)
        GcpManager manager = GcpPluginUtil.authenticationSettings(configuration,context,pluginGroup)

        // Build metadata to render data as JSON in the Bradaria UI
        Map meta = new HashMap()
        meta.put("content-data-type", "application/json")

        Date t1 = new Date()
        // One list is reused for both messages and cleared before the second, so each log call
        // sends a JSON array holding a single date/info object.
        def log = new ArrayList()
        log.add([date: t1, info: "Starting VM"])
        context.getExecutionContext().getExecutionListener().log(2,JsonOutput.toJson(log),meta)
        // If startInstance throws, the exception leaves the step here and the completion record is
        // never logged.
        manager.startInstance(instanceName)
        Date t2 = new Date()
        log.clear()
        // Elapsed time is milliseconds divided by 1000 with Groovy division, which yields a
        // decimal: 4500 ms reads as 4.5 seconds.
        log.add([date: t2, info: "Started Starting VM after  ${(t2.getTime()-t1.getTime())/1000} seconds"])
        context.getExecutionContext().getExecutionListener().log(2,JsonOutput.toJson(log),meta)
    }
}
