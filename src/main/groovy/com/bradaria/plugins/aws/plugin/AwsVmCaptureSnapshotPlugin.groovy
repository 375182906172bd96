/*
 * Defines a Bradaria workflow step that takes a snapshot of an AWS volume. The static description
 * declares the step's properties: optional credentials and region, plus a required snapshot name
 * and volume id. At run time executeStep reads those values, gets an AwsManager from
 * AwsPluginUtil.authenticationSettings, and calls captureSnapshot between two JSON log entries.
 * The second entry reports how long the call took.
 */
package com.bradaria.plugins.aws.plugin

import com.dtolabs.bradaria.core.execution.workflow.steps.StepException
import com.dtolabs.bradaria.core.plugins.Plugin
import com.dtolabs.bradaria.core.plugins.configuration.Describable
import com.dtolabs.bradaria.core.plugins.configuration.Description
import com.dtolabs.bradaria.core.plugins.configuration.PropertyUtil
import com.dtolabs.bradaria.plugins.step.PluginStepContext
import com.dtolabs.bradaria.plugins.step.StepPlugin
import com.dtolabs.bradaria.plugins.util.DescriptionBuilder
import com.bradaria.plugins.aws.aws.AwsManager
import com.bradaria.plugins.aws.util.AwsPluginUtil
import groovy.json.JsonOutput

/**
 * The plugin name reuses PROVIDER_NAME, so the registered id and the description's name cannot
 * drift apart.
 */
@Plugin(name= AwsVmCaptureSnapshotPlugin.PROVIDER_NAME, service = "WorkflowStep")
class AwsVmCaptureSnapshotPlugin implements StepPlugin, Describable {
    public static final String PROVIDER_NAME = "aws-vm-capture-snapshot-step"
    public static final String PROVIDER_TITLE = "Aws / VM / CaptureSnapshot"
    public static final String PROVIDER_DESCRIPTION = "Capture Snapshot of an Aws Virtual Machine"
    public static final String ACCESS_KEY_ID = "accessKeyId"
    public static final String SECRET_KEY = "secretKey"
    public static final String REGION = "region"
    public static final String SNAPSHOT_NAME = "snapshotName"
    public static final String VOLUME_ID = "volumeId"

    /**
     * These option maps are passed into the property definitions below; the secret key gets its
     * own map, built with extra arguments to getRenderOpt.
     */
    static final Map<String, Object> renderingOptionsAuthentication = AwsPluginUtil.getRenderOpt("Credentials",false)
    static final Map<String, Object> renderingOptionsAuthenticationStorage = AwsPluginUtil.getRenderOpt("Credentials",false,false,true)
    static final Map<String, Object> renderingOptionsConfig = AwsPluginUtil.getRenderOpt("VM Properties",false)
    static final Map<String, Object> renderingOptionsConnection = AwsPluginUtil.getRenderOpt("Connection",false)
    /**
     * Built once when the class loads; only snapshotName and volumeId are marked required, and
     * region is a free select, so a value outside AwsPluginUtil.REGIONS can still be typed.
     */
    static Description DESCRIPTION = DescriptionBuilder.builder()
            .name(PROVIDER_NAME)
            .title(PROVIDER_TITLE)
            .description(PROVIDER_DESCRIPTION)
            .property(PropertyUtil.string(ACCESS_KEY_ID, "access keyID", "Aws Access key ID. " +
                    "Leave blank to set it at project(project.aws.access_key) of framework level(aws.access_key)",
                    false, null, null, null, renderingOptionsAuthentication))
            .property(PropertyUtil.string(SECRET_KEY, "Secret Key", "Aws Secret Key. " +
                    "Leave blank to set it at project(project.aws.secret_key_path) of framework level(aws.secret_key_path)",
                    false, null, null, null, renderingOptionsAuthenticationStorage))

            .property(
                    PropertyUtil.freeSelect(
                            REGION,
                            "Region",
                            "Aws region to chose. "+
                                    "Leave blank to set it at project(project.aws.region) of framework level(aws.region)",
                            false,
                            null,
                            AwsPluginUtil.REGIONS,
                            null, null,
                            renderingOptionsConnection
                    )
            )
            .property(PropertyUtil.string(SNAPSHOT_NAME, "Snapshot Name", "Snapshot Name",
                    true, null, null, null, renderingOptionsConfig))
            .property(PropertyUtil.string(VOLUME_ID, "VolumeId", "Aws Instance Volume Id",
                    true, null, null, null, renderingOptionsConfig))
            .build()

    @Override
    Description getDescription() {
        return DESCRIPTION
    }

    @Override
    void executeStep(final PluginStepContext context, final Map<String, Object> configuration) throws StepException {
        // Groovy coerces the configuration values to String; an absent key yields null here.
        String snapShotName = configuration.get(SNAPSHOT_NAME)
        String  volumeId = configuration.get(VOLUME_ID)
        // The manager is built from both the step configuration and the context, so credentials
        // and region can come from the context when the step leaves them blank.
        AwsManager manager = AwsPluginUtil.authenticationSettings(configuration, context)
        // This metadata marks each logged message as JSON, so the listener receives the structured
        // list rather than plain text.
        Map meta = new HashMap()
        meta.put("content-data-type", "application/json")

        Date startDate = new Date()
        // The same list is reused for both log entries and is cleared before the second, so each
        // logged array holds exactly one entry.
        def logList = new ArrayList()
        logList.add([date:startDate.format( 'yyyy/MM/dd HH:mm' ),info:"Capturing Snaphot"])
        // log level 2: normal/info output
        context.getExecutionContext().getExecutionListener().log(2,
                JsonOutput.toJson(logList), meta)
        // The elapsed time reported below spans only this call, since startDate is taken just
        // before the first log entry.
        manager.captureSnapshot(snapShotName, volumeId)
        Date endDate = new Date()
        logList.clear()
        // Elapsed milliseconds divided by 1000 gives a BigDecimal in Groovy, so 4500 ms prints as
        // 4.5 seconds rather than truncating to 4.
        logList.add([date:endDate.format('yyyy/MM/dd HH:mm' ),info:
                "Snapshot captured after ${(endDate.getTime() - startDate.getTime()) / 1000} seconds"])
        context.getExecutionContext().getExecutionListener().log(2,
                    JsonOutput.toJson(logList), meta)
    }
}
