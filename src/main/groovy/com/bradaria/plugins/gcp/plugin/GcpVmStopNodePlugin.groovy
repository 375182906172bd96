/*
 * A Bradaria node step that stops the GCP virtual machine behind each target node. The static
 * DESCRIPTION declares three optional settings (project, zone, access key) for the job editor.
 * executeNodeStep builds a GcpManager from that configuration and the step context, reads the
 * node's instanceName attribute and calls stopInstance. It writes one JSON log message before the
 * call and one after it, and the second gives the elapsed seconds. Calls share only static
 * constants.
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
 * This plugin stops a GCP virtual machine instance.
 *
 */
@Plugin(service= "WorkflowNodeStep", name=GcpVmStopNodePlugin.PROVIDER_NAME)
public class GcpVmStopNodePlugin implements NodeStepPlugin, Describable {

    public static final String PROVIDER_NAME = 'Gcp-vm-stop-step'
    public static final String PROVIDER_TITLE = 'Gcp / VM / Stop'
    public static final String PROVIDER_DESCRIPTION = 'Stop an Gcp Virtual Machine'

    /**
     * These keys name the configuration entries that executeNodeStep passes on to
     * GcpPluginUtil.authenticationSettings.
     */
    public static final String PROJECT_ID = "projectId"
    public static final String ZONE = "zone"
    public static final String ACCESS_KEY = "accessKey"

    static final Map<String,Object> renderingOptionsAuthentication = GcpPluginUtil.getRenderOpt('Credentials', false)
    static final Map<String,Object> renderingOptionsAuthenticationStorage = GcpPluginUtil.getRenderOpt('Connection', false, false, true)
    static final Map<String,Object> renderingOptionsConfig = GcpPluginUtil.getRenderOpt('VM Properties', false)
    static final Map<String,Object> renderingOptionsConnection = GcpPluginUtil.getRenderOpt('Connection', false)

    /**
     * Built once when the class loads, and the fourth argument of each property is false, so none
     * of the settings is required.
     */
    static Description DESCRIPTION = DescriptionBuilder.builder()
    .name(PROVIDER_NAME)
    .title(PROVIDER_TITLE)
    .description(PROVIDER_DESCRIPTION)
        .property(
            PropertyUtil.string(
                PROJECT_ID, 'Project ID',
                'GCP Project to chose. Leave blank to set it at project(project.gcp.projectID) or framework level(gcp.projectId)',
                false, null,
                null, null, renderingOptionsConnection
            )
        )
    .property(
        PropertyUtil.freeSelect(
            ZONE, "Instance Zone",
            "GCP Zone to chose. Leave blank to set it at project(project.gcp.region) or framework level(gcp.region)",
            false, null,
            GcpPluginUtil.ZONES,
            null, null, renderingOptionsConnection
        )
    )
    .property(
        PropertyUtil.string(
            ACCESS_KEY, 'Access Key',
            'GCP Access Key to chose. Leave blank to set it at project(project.gcp.access_key_path) or framework level(gcp.access_key_path).',
            false, null,
            null, null, renderingOptionsAuthenticationStorage
        )
    )
    .build()

    public Description getDescription() {
        return DESCRIPTION
    }

    public void executeNodeStep(final PluginStepContext context,
                                final Map<String, Object> configuration,
                                final INodeEntry node) throws StepException {

        // The settings map and the context both go to the helper, which returns the manager used
        // below.
        GcpManager manager = GcpPluginUtil.authenticationSettings(configuration,context)
        // If the node lacks an instanceName attribute, get returns null and stopInstance receives
        // null.
        String instanceName = node.getAttributes().get("instanceName")

        // Tags each logged message as JSON content, matching the JsonOutput text passed with it.
        Map meta = new HashMap()
        meta.put("content-data-type", "application/json")
        Date t1 = new Date()
        def log = new ArrayList()
        // Serialized as a one-element JSON array, with the timestamp at minute precision.
        log.add(["date": t1.format("yyyy/MM/dd HH:mm"), "info":"Stoping VM"])
        context.getExecutionContext().getExecutionListener().log(2, JsonOutput.toJson(log),meta)

        manager.stopInstance(instanceName)

        Date t2 = new Date()
        // Clearing the list keeps the second message to the new entry alone instead of repeating
        // the first.
        log.clear()
        // Groovy long division gives a decimal here, so for example 4500 ms between t1 and t2
        // shows as 4.5 seconds.
        log.add(["date": t2.format("yyyy/MM/dd HH:mm"), "info":"Started stoping VM after  ${(t2.getTime()-t1.getTime())/1000} seconds"])
        context.getExecutionContext().getExecutionListener().log(2, JsonOutput.toJson(log),meta)

    }

}
