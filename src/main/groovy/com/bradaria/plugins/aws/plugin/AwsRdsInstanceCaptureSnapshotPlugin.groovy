/*
 * Bradaria workflow step that takes a snapshot of one RDS instance. The static DESCRIPTION declares
 * the credential, region, instance-name and snapshot-name properties. executeStep reads the
 * instance and snapshot names, gets an AwsManager from AwsPluginUtil.authenticationSettings, and
 * calls createDBSnapshot. It writes one JSON log entry before that call and one after it, with the
 * elapsed time.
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
 * The service and name register this class as a workflow step whose provider name is the one
 * reported in DESCRIPTION.
 */
@Plugin(service = "WorkflowStep", name = AwsRdsInstanceCaptureSnapshotPlugin.PROVIDER_NAME)
public class AwsRdsInstanceCaptureSnapshotPlugin implements StepPlugin, Describable {

    public static final String PROVIDER_NAME = "aws-rds-instance-capture-snapshot-step"
    public static final String PROVIDER_TITLE = "Aws / RDS / Instance / Capture / Snapshot"
    public static final String PROVIDER_DESCRIPTION = "Capture an Aws Rds instance snapshot"

    public static final String ACCESS_KEY_ID = "accessKeyId"
    public static final String SECRET_KEY = "secretKey"
    public static final String REGION = "region"
    public static final String AWS_INSTANCE_NAME = "awsRdsInstance"
    public static final String SNAPSHOT_NAME = "snapshotName"

    /**
     * These rendering maps group the properties under headings in the form; the secret key uses a
     * separate variant with extra flags.
     */
    static final Map<String, Object> renderingOptionsAuthentication = AwsPluginUtil.getRenderOpt("Credentials", false)
    static final Map<String, Object> renderingOptionsAuthenticationStorage = AwsPluginUtil.getRenderOpt("Credentials", false, false, true)
    static final Map<String, Object> renderingOptionsConfig = AwsPluginUtil.getRenderOpt("RDS instance Properties", false)
    static final Map<String, Object> renderingOptionsConnection = AwsPluginUtil.getRenderOpt("Connection", false)

    /**
     * Only the instance and snapshot names are required; the credential and region properties may
     * be left empty.
     */
    static Description DESCRIPTION = DescriptionBuilder.builder()
            .name(PROVIDER_NAME)
            .title(PROVIDER_TITLE)
            .description(PROVIDER_DESCRIPTION)
            .property(PropertyUtil.string(ACCESS_KEY_ID, "access keyID",
            "Aws Access key ID. " +
                    "Leave blank to set it at project(project.aws.access_key) of framework level(aws.access_key)" , false, null, null, null, renderingOptionsAuthentication))
    .property(PropertyUtil.string(SECRET_KEY, "Secret Key",
            "Aws Secret Key. " +
                    "Leave blank to set it at project(project.aws.secret_key_path) of framework level(aws.secret_key_path)"
            , false, null, null, null,renderingOptionsAuthenticationStorage))
    .property(PropertyUtil.freeSelect(REGION, "Region",
            "Aws region to chose. " +
                    "Leave blank to set it at project(project.aws.region) of framework level(aws.region)"
            , false, null,AwsPluginUtil.REGIONS,null,null,renderingOptionsConnection))
    .property(PropertyUtil.string(AWS_INSTANCE_NAME, "Instance Name", "Aws Rds Instance Name", true, null, null, null, renderingOptionsConfig))
    .property(PropertyUtil.string(SNAPSHOT_NAME, "Snapshot Name", "Name of the snapshot",
            true, null, null, null, renderingOptionsConfig))
    .build()

    /**
     * The Description object for this plugin
     */
    Description getDescription() {
        return DESCRIPTION
    }

    /**
     * Executes a step in a workflow
     */
    void executeStep(final PluginStepContext context, final Map<String, Object> configuration)
            throws StepException{
        // Both values come straight from the configuration map with no checks, so they reach
        // createDBSnapshot exactly as given.
        String awsRdsInstance = configuration.get(AWS_INSTANCE_NAME)
        String snapshotName = configuration.get(SNAPSHOT_NAME)
        // The manager must exist before any logging or AWS call, and it carries whatever
        // credentials and region the helper resolved.
        AwsManager manager = AwsPluginUtil.authenticationSettings(configuration, context)
        // The same metadata goes with both log calls, so each message is marked as JSON content.
        Map meta = new HashMap()
        meta.put("content-data-type", "application/json")
        Date t1 = new Date()
        def log = []
        // Each entry is a list holding one map with a minute-precision timestamp and a message,
        // serialized as a JSON array.
        log.add([date: t1.format('yyyy/MM/dd HH:mm'),info: "Capturing RDS instance snapshot"])
        context.executionContext.executionListener.log(2,JsonOutput.toJson(log),meta)

        // Any exception from this call ends the step before the completion entry is logged.
        manager.createDBSnapshot(awsRdsInstance,snapshotName)

        Date t2 = new Date()
        // Clearing the list makes the second log message hold only the completion entry.
        log.clear()
        // Dividing milliseconds by 1000 in Groovy gives a decimal, so 2500 ms is reported as 2.5
        // seconds.
        log.add([date: t2.format('yyyy/MM/dd HH:mm'),info: "RDS instance snapshot captured after ${(t2.getTime() - t1.getTime()) / 1000} seconds"])
        context.executionContext.executionListener.log(2,JsonOutput.toJson(log),meta)
    }
}
