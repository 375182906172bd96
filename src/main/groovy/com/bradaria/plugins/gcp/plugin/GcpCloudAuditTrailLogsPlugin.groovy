/*
 * Defines a Bradaria workflow step that takes a required log name plus optional project, zone and
 * access key settings. When run, it builds a GcpManager from the configuration and step context,
 * then writes two JSON-formatted entries to the execution log: a start message, and a follow-up
 * giving the seconds elapsed since the first. The static description drives the settings form, and
 * executeStep reads its values from the configuration map Bradaria fills from that form.
 */
package com.bradaria.plugins.gcp.plugin

import com.dtolabs.bradaria.core.execution.workflow.steps.StepException
import com.dtolabs.bradaria.core.plugins.Plugin
import com.dtolabs.bradaria.core.plugins.configuration.Describable
import com.dtolabs.bradaria.core.plugins.configuration.Description
import com.dtolabs.bradaria.core.plugins.configuration.PropertyUtil
import com.dtolabs.bradaria.plugins.step.PluginStepContext
import com.dtolabs.bradaria.plugins.step.StepPlugin
import com.dtolabs.bradaria.plugins.util.DescriptionBuilder
import com.bradaria.plugins.gcp.gcp.GcpManager
import com.bradaria.plugins.gcp.util.GcpPluginUtil
import com.bradaria.plugins.gcp.GcpVmCaptureSnapshotPlugin

import groovy.json.JsonOutput

/**
 * The annotation registers the class as a workflow step under PROVIDER_NAME, so changing that
 * constant changes the identifier Bradaria uses to find the step.
 */
@Plugin(service = 'WorkflowStep', name = GcpCloudAuditTrailLogsPlugin.PROVIDER_NAME)
class GcpCloudAuditTrailLogsPlugin implements StepPlugin, Describable {
    public static final String PROVIDER_NAME = 'Gcp-cloud-audit-trail-logs-step'
    public static final String PROVIDER_TITLE = 'Gcp / cloud / audit / trail/ logs'
    public static final String PROVIDER_DESCRIPTION = 'Log monitoring for GCP cloud instance'

    public static final String PROJECT_ID = 'projectId'
    public static final String ZONE = 'zone'
    public static final String ACCESS_KEY = 'accessKey'
    public static final String LOG_NAME = 'logName'

    /**
     * Rendering option maps are built once at class load by GcpPluginUtil, each labelled with a
     * section name, and are handed to the property definitions below.
     */
    static final Map<String, Object> renderingOptionsAuthentication = GcpPluginUtil.getRenderOpt('Credentials', false)

    static final Map<String, Object> renderingOptionsAuthenticationStorage =
            GcpPluginUtil.getRenderOpt('Credentials', false, false, true)

    static final Map<String, Object> renderingOptionsConfig = GcpPluginUtil.getRenderOpt('VM Properties', false)
    static final Map<String, Object> renderingOptionsConnection = GcpPluginUtil.getRenderOpt('Connection', false)

    /**
     * Built once when the class loads, and the order of the property calls sets the form order.
     * Only the log name is required. Project, zone and access key may be left blank, and their
     * help text points to project or framework properties instead. The zone is a free select, so a
     * value outside GcpPluginUtil.ZONES can still be typed.
     */
    static Description DESCRIPTION =
            DescriptionBuilder.builder()
                    .name(PROVIDER_NAME)
                    .title(PROVIDER_TITLE)
                    .description(PROVIDER_DESCRIPTION)
                    .property(
                            PropertyUtil.string(
                                    PROJECT_ID,
                                    'Project ID',
                                    'GCP Project to chose. Leave blank to set it at' +
                                            ' project(project.gcp.projectID) or framework level(gcp.projectId)',
                                    false, null, null, null, renderingOptionsConfig
                            )
                    )
                    .property(
                            PropertyUtil.freeSelect(
                                    ZONE,
                                    'Instance Zone',
                                    'GCP Zone to chose. Leave blank to set it at project(project.gcp.region) or' +
                                            ' framework level(gcp.region)',
                                    false, null, GcpPluginUtil.ZONES,
                                    null, null, renderingOptionsConnection
                            )
                    )
                    .property(
                            PropertyUtil.string(
                                    ACCESS_KEY,
                                    'Access Key',
                                    'GCP Access Key to chose. Leave blank to set it at project' +
                                            '(project.gcp.access_key_path) or framework level(gcp.access_key_path).',
                                    false, null, null, null, renderingOptionsAuthenticationStorage
                            )
                    ).property(
                    PropertyUtil.string(
                            LOG_NAME,
                            'Log Name',
                            'The log name to populate in the Cloud Audit Record.',
                            true, null, null, null, renderingOptionsConfig
                    )
            )
                    .build()

    @Override
    Description getDescription() {
        return DESCRIPTION
    }

    @Override
    void executeStep(final PluginStepContext context, final Map<String, Object> configuration)
            throws StepException {

        // The key comes from GcpVmCaptureSnapshotPlugin, not from this class, so that constant
        // must hold the same string as the LOG_NAME declared here, or the lookup returns null.
        String logName = configuration.get(GcpVmCaptureSnapshotPlugin.LOG_NAME)

        // Runs before any logging, so an exception thrown while building the manager ends the step
        // with nothing written to the log.
        GcpManager manager = GcpPluginUtil.authenticationSettings(configuration, context)

        // Sent with each entry to label the message text as JSON content.
        Map meta = new HashMap()
        meta.put("content-data-type", "application/json")
        Date t1 = new Date()
        // One list is reused and cleared before the second entry, so each log call serialises a
        // one-element JSON array holding a date and an info field.
        def log = new ArrayList()
        // Timestamps have minute precision, so both entries can show the same time even when the
        // elapsed figure below is non-zero.
        log.add([date: t1.format("yyyy/MM/dd HH:mm"), info: "Capturing Snapshot"])
        context.getExecutionContext().getExecutionListener().log(2, JsonOutput.toJson(log), meta)

        Date t2 = new Date()
        log.clear()
        // A long millisecond difference is divided by 1000, and Groovy division yields a decimal,
        // so a 1500 ms gap prints as 1.5 seconds, not 1.
        log.add([date: t2.format("yyyy/MM/dd HH:mm"), info: "Started capturing snapshot after  ${(t2.getTime() - t1.getTime()) / 1000} seconds"])
        context.getExecutionContext().getExecutionListener().log(2, JsonOutput.toJson(log), meta)

    }

}
