/*
 * A Bradaria workflow step whose form asks for project, zone, access key and a required log name.
 * When it runs, it passes the step configuration, execution context and plugin group to
 * GcpPluginUtil.authenticationSettings to obtain a GcpManager. It then writes two JSON-encoded
 * entries through the execution listener. The second entry reports how many seconds passed since
 * the first.
 */
package com.bradaria.plugins.gcp

import com.dtolabs.bradaria.core.execution.workflow.steps.StepException
import com.dtolabs.bradaria.core.plugins.Plugin
import com.dtolabs.bradaria.core.plugins.configuration.Describable
import com.dtolabs.bradaria.core.plugins.configuration.Description
import com.dtolabs.bradaria.core.plugins.configuration.PropertyUtil
import com.dtolabs.bradaria.plugins.config.ConfiguredBy
import com.dtolabs.bradaria.plugins.step.PluginStepContext
import com.dtolabs.bradaria.plugins.step.StepPlugin
import com.dtolabs.bradaria.plugins.util.DescriptionBuilder
import com.bradaria.plugins.gcp.gcp.GcpManager
import com.bradaria.plugins.gcp.util.GcpPluginUtil

import groovy.json.JsonOutput

/**
 * Registered under the WorkflowStep service with PROVIDER_NAME, the same name DESCRIPTION
 * declares, so the framework matches this class to its description.
 */
@Plugin(service = "WorkflowStep", name = GcpCloudAuditTrailLogsPlugin.PROVIDER_NAME)
class GcpCloudAuditTrailLogsPlugin implements StepPlugin, Describable, ConfiguredBy<GcpPluginGroup> {

    public static final String PROVIDER_NAME = 'Gcp-cloud-audit-trail-logs-step'
    public static final String PROVIDER_TITLE = "GCP / cloud / audit / trail/ logs"
    public static final String PROVIDER_DESCRIPTION = 'Log monitoring for GCP cloud instance'

    public static final String PROJECT_ID = 'projectId'
    public static final String ZONE = 'zone'
    public static final String ACCESS_KEY = 'accessKey'
    public static final String LOG_NAME = 'logName'

    /**
     * Group-level configuration, supplied through ConfiguredBy and handed to
     * authenticationSettings together with the step configuration.
     */
    GcpPluginGroup pluginGroup

    /**
     * Rendering-option maps built once per class and shared by the property definitions in
     * DESCRIPTION.
     */
    static final Map<String, Object> renderingOptionsAuthentication = GcpPluginUtil.getRenderOpt("Credentials", false)
    static final Map<String, Object> renderingOptionsAuthenticationStorage = GcpPluginUtil.getRenderOpt("Credentials", false, false, true)
    static final Map<String, Object> renderingOptionsConfig = GcpPluginUtil.getRenderOpt("VM Properties", false)
    static final Map<String, Object> renderingOptionsConnection = GcpPluginUtil.getRenderOpt("Connection", false)

    /**
     * Only LOG_NAME is marked required, and no property has a default value. ZONE is a free
     * select, so GcpPluginUtil.ZONES are offered as suggestions while other typed values are still
     * accepted.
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
                            "GCP Project to chose. Leave blank to set it at project(project.gcp.projectID) " +
                                    "or framework level(gcp.projectId)",
                            false,
                            null,
                            null,
                            null,
                            renderingOptionsConfig
                    )
            )
            .property(
                    PropertyUtil.freeSelect(
                            ZONE,
                            "Instance Zone",
                            "GCP Zone to chose. Leave blank to set it at project(project.gcp.region) " +
                                    "or framework level(gcp.region)",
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
                            "GCP Access Key to chose. Leave blank to set it at project(project.gcp.access_key_path) " +
                                    "or framework level(gcp.access_key_path).",
                            false,
                            null,
                            null,
                            null,
                            renderingOptionsAuthenticationStorage
                    )
            )
            .property(
                    PropertyUtil.string(
                            LOG_NAME,
                            "Log Name",
                            "The log name to populate in the Cloud Audit Record.",
                            true,
                            null,
                            null,
                            null,
                            renderingOptionsConfig
                    )
            )
            .build()

    /**
     * Returns the same static Description instance on every call.
     */
    Description getDescription() {
        return DESCRIPTION
    }

    void executeStep(final PluginStepContext context, final Map<String, Object> configuration) throws StepException {
        String logName = configuration.get(LOG_NAME)
        // Runs before any logging, so an exception thrown while building the manager ends the step
        // before either entry is written.
        GcpManager manager = GcpPluginUtil.authenticationSettings(configuration, context, pluginGroup)

        // Passed with each log call so the listener can tag the message body as JSON rather than
        // plain text.
        Map meta = new HashMap()
        meta.put('content-data-type', 'application/json')

        // The start time is kept for the elapsed-time figure in the second entry.
        final Date t1 = new Date()
        def log = new ArrayList()
        log.add([date: t1, info: "Capturing Snapshot"])
        // Each call serializes the whole list as one JSON array, logged at level 2.
        context.getExecutionContext().getExecutionListener().log(2, JsonOutput.toJson(log), meta)

        final Date t2 = new Date()
        // The first array has already been serialized, so clearing the list leaves that output
        // unchanged and leaves only the new entry in the second array.
        log.clear()
        // Groovy divides the two longs into a BigDecimal, so 1500 ms of difference prints as 1.5
        // seconds rather than being truncated to 1.
        log.add([date: t2, info: "Started capturing snapshot after  ${(t2.getTime() - t1.getTime()) / 1000} seconds"])
        context.getExecutionContext().getExecutionListener().log(2, JsonOutput.toJson(log), meta)
    }
}
