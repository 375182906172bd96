/*
 * Defines a Bradaria workflow step that captures a snapshot through GcpManager.captureSnapshot. It
 * passes the instance name and snapshot name entered in the step form. DESCRIPTION declares the
 * form: project, zone, instance name, snapshot name and access key. executeStep reads the two
 * names, then builds a manager with GcpPluginUtil.authenticationSettings from the configuration,
 * the context and the plugin group. The capture call is bracketed by two JSON log entries, and the
 * second one reports the elapsed seconds.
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
 * PROVIDER_NAME serves both as the registered provider name here and as the builder name in
 * DESCRIPTION.
 */
@Plugin(service= "WorkflowStep", name= GcpVmCaptureSnapshotPlugin.PROVIDER_NAME)
public class GcpVmCaptureSnapshotPlugin implements StepPlugin, Describable, ConfiguredBy<GcpPluginGroup> {

    public static final String PROVIDER_NAME = "Gcp-vm-capture-snapshot-step"
    public static final String PROVIDER_TITLE = "GCP / VM / Capture Snapshot"
    public static final String PROVIDER_DESCRIPTION = "Capture Snapshot of a GCP Virtual Machine"

    public static final String PROJECT_ID = "projectId"
    public static final String ZONE = "zone"
    /**
     * The keys for DISK_NAME and SNAPSHOT_NAME are display-style strings containing spaces. They
     * are used verbatim as configuration keys, so the declared property and the lookup in
     * executeStep must keep using the same constant.
     */
    public static final String DISK_NAME = "Instance Name"
    public static final String SNAPSHOT_NAME = "Snapshot Name"
    public static final String ACCESS_KEY = "accessKey"
    // read by the audit trail step of the plugin package (plugin.GcpCloudAuditTrailLogsPlugin) under this name
    public static final String LOG_NAME = "logName"

    /**
     * Group-level settings, handed unchanged to authenticationSettings together with the step
     * configuration.
     */
    GcpPluginGroup pluginGroup
    static final Map<String,Object> renderingOptionsAuthentication = GcpPluginUtil.getRenderOpt("Credentials",false)
    static final Map<String,Object> renderingOptionsAuthenticationStorage = GcpPluginUtil.getRenderOpt("Connection",false,false,true)
    static final Map<String,Object> renderingOptionsConfig = GcpPluginUtil.getRenderOpt("VM Properties",false)
    static final Map<String,Object> renderingOptionsConnection = GcpPluginUtil.getRenderOpt("Connection",false)


    /**
     * Built once per class. ZONE is a free-select field that offers GcpPluginUtil.ZONES as choices
     * but still accepts other text. Instance name and snapshot name are required, while project,
     * zone and access key may be blank.
     */
    static Description DESCRIPTION = DescriptionBuilder.builder()
            .name(PROVIDER_NAME)
            .title(PROVIDER_TITLE)
            .pluginGroup(GcpPluginGroup)
            .description(PROVIDER_DESCRIPTION)
            .property(
                    PropertyUtil.string(PROJECT_ID, "Project ID",
                            "GCP Project to chose. Leave blank to set it at project(project.gcp.projectId) or framework level(gcp.projectId)",
                            false, null, null,null,renderingOptionsConnection
                    )
            )
            .property(
                    PropertyUtil.freeSelect(ZONE, "Instance Zone",
                            "GCP Zone to chose. Leave blank to set it at project(project.gcp.zone) or framework level(gcp.zone)",
                            false, null,GcpPluginUtil.ZONES,null,null,renderingOptionsConnection
                    )
            )
            .property(
                    PropertyUtil.string(DISK_NAME, "Instance Name",
                            "GCP Instance Name",
                            true, null, null, null, renderingOptionsConfig
                    )
            )
            .property(
                    PropertyUtil.string(SNAPSHOT_NAME, "Snapshot Name",
                            "Name of the snapshot",
                            true, null, null, null, renderingOptionsConfig
                    )
            )
            .property(
                    PropertyUtil.string(ACCESS_KEY, "Access Key",
                            "GCP Access Key to chose. Leave blank to set it at project(project.gcp.access_key_path) or framework level(gcp.access_key_path).",
                            false, null, null,null,renderingOptionsAuthenticationStorage
                    )
            )
            .build()

    @Override
    Description getDescription() {
        return DESCRIPTION
    }

    @Override
    void executeStep(final PluginStepContext context, final Map<String, Object> configuration) throws StepException {

        // executeStep never reads ZONE directly. The zone reaches the manager only inside the
        // configuration map passed to authenticationSettings.
        String diskName = configuration.get(DISK_NAME)
        String snapshotName = configuration.get(SNAPSHOT_NAME)

        // Authentication comes before any logging, so a failure here ends the step before the
        // first log entry is written.
        GcpManager manager = GcpPluginUtil.authenticationSettings(configuration,context,pluginGroup)

        // Marks both log lines as JSON so the listener receives the serialized array with its
        // content type.
        Map meta = new HashMap()
        meta.put("content-data-type","application/json")
        Date t1 = new Date()

        def log = []
        log.add([date: t1, info:'Capturing Snapshot'])
        context.getExecutionContext().getExecutionListener().log(2, JsonOutput.toJson(log),meta)

        // Receives the instance name and the snapshot name as given. A missing key arrives as
        // null, because neither value is checked first.
        manager.captureSnapshot(diskName,snapshotName)

        Date t2 = new Date()
        // Clearing the list makes the second log call emit only the new entry, not both.
        log.clear()
        // Groovy division turns elapsed milliseconds into decimal seconds, so 1500 ms becomes 1.5.
        // The interval covers only the captureSnapshot call.
        log.add([date: t2, info:"Started capturing snapshot after  ${(t2.getTime() - t1.getTime()) / 1000} seconds"])
        context.getExecutionContext().getExecutionListener().log(2, JsonOutput.toJson(log),meta)
    }
}
