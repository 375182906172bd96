/*
 * Defines a Bradaria workflow step that enables flow logs for one subnet. The user supplies a
 * required subnet zone and subnet name, plus an optional project, zone and access key that go into
 * building a GcpManager. executeStep writes a JSON start entry, calls the manager's enableFlowLogs
 * with the subnet zone and name, then writes a second entry with the seconds elapsed. The second
 * entry is written only if that call returns without throwing.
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

import groovy.json.JsonOutput

/**
 * Registers the class as a workflow step under PROVIDER_NAME, the identifier Bradaria uses to find
 * it.
 */
@Plugin(service = 'WorkflowStep', name = GcpConfigureVpcLogInstancePlugin.PROVIDER_NAME)
class GcpConfigureVpcLogInstancePlugin implements StepPlugin, Describable {
    public static final String PROVIDER_NAME = 'Gcp-Configure-Vpc-Log-Instance-Step'
    public static final String PROVIDER_TITLE = 'Gcp / Configure / Vpc-Log'
    public static final String PROVIDER_DESCRIPTION = 'Enable log for GCP cloud instance'

    public static final String PROJECT_ID = 'projectId'
    public static final String ZONE = 'zone'
    public static final String ACCESS_KEY = 'accessKey'

    /**
     * These are separate from ZONE. ZONE reaches the manager only through the configuration passed
     * to GcpPluginUtil.authenticationSettings, while SUBNET_ZONE is passed straight to
     * enableFlowLogs.
     */
    public static final String SUBNET_ZONE = 'subnetZone'
    public static final String SUBNET_NAME = 'subnetName'

    /**
     * Rendering option maps are built once at class load by GcpPluginUtil and passed to the
     * property definitions below.
     */
    static final Map<String, Object> renderingOptionsAuthentication = GcpPluginUtil.getRenderOpt('Credentials', false)

    static final Map<String, Object> renderingOptionsAuthenticationStorage =
            GcpPluginUtil.getRenderOpt('Credentials', false, false, true)

    static final Map<String, Object> renderingOptionsConfig = GcpPluginUtil.getRenderOpt('VM Properties', false)
    static final Map<String, Object> renderingOptionsConnection = GcpPluginUtil.getRenderOpt('Connection', false)

    /**
     * Property order here sets the form order. Project ID and zone both use the Connection options
     * and the access key uses the credential storage options, while the two subnet fields use the
     * VM Properties options and are the only required ones. Blank project, zone or key values
     * point, per their help text, to project or framework properties.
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
                                    false, null, null, null, renderingOptionsConnection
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
                    )

                    .property(
                            PropertyUtil.string(
                                    SUBNET_ZONE,
                                    'Subnet Zone',
                                    'The zone of the subnet.',
                                    true, null, null, null, renderingOptionsConfig
                            )
                    )
                    .property(
                            PropertyUtil.string(
                                    SUBNET_NAME,
                                    'Subnet Name',
                                    'The name of the subnet.',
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

        // Both keys are declared required, so the form demands them, and this method passes them
        // on without further checks.
        String subnetZone = configuration.get(SUBNET_ZONE)
        String subnetName = configuration.get(SUBNET_NAME)


        // Built before anything is logged, so a failure here ends the step with an empty log.
        GcpManager manager = GcpPluginUtil.authenticationSettings(configuration, context)

        // Sent with each entry to label the message text as JSON.
        Map meta = new HashMap()
        meta.put("content-data-type", "application/json")
        Date t1 = new Date()
        // One list is reused and cleared between entries, so each log call emits a one-element
        // JSON array holding a date and an info field.
        def log = new ArrayList()
        log.add([date: t1.format("yyyy/MM/dd HH:mm"), info: "Enabling Flow Logs"])
        context.getExecutionContext().getExecutionListener().log(2, JsonOutput.toJson(log), meta)


        // This is the step's actual work. An exception here skips the closing entry, so the log
        // then shows only the start message.
        manager.enableFlowLogs(subnetZone, subnetName)


        // t1 was taken before the first log call, so the elapsed time covers that call plus
        // enableFlowLogs.
        Date t2 = new Date()
        log.clear()
        // The millisecond difference divided by 1000 gives a Groovy decimal, so a 2300 ms run
        // prints as 2.3 seconds. The minute-precision date can match the first entry's date.
        log.add([date: t2.format("yyyy/MM/dd HH:mm"), info: "Started enabling flow logs after  ${(t2.getTime() - t1.getTime()) / 1000} seconds"])
        context.getExecutionContext().getExecutionListener().log(2, JsonOutput.toJson(log), meta)

    }

}
