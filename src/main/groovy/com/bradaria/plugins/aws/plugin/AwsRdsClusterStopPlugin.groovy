/*
 * A Bradaria workflow step that stops the AWS RDS cluster named in its configuration and writes
 * JSON progress entries to the execution log. A static Description, built from the key constants,
 * defines the form Bradaria shows. executeStep gets an AwsManager from the configuration and
 * context through AwsPluginUtil, logs a start entry, calls stopRDSCluster, then logs the elapsed
 * time. Both log calls share one metadata map that marks their content as JSON.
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
 * The plugin name repeats the value of PROVIDER_NAME, so the two must be changed together.
 */
@Plugin(name = "aws-rds-cluster-stop-step", service = "WorkflowStep")
class AwsRdsClusterStopPlugin implements StepPlugin, Describable {

    public static final String PROVIDER_NAME = "aws-rds-cluster-stop-step"
    public static final String PROVIDER_TITLE = "Aws / RDS / Cluster / Stop"
    public static final String PROVIDER_DESCRIPTION = "Stop an Aws Rds cluster"

    public static final String ACCESS_KEY_ID = "accessKeyId"
    public static final String SECRET_KEY = "secretKey"
    public static final String REGION = "region"
    /**
     * The constant is named CLUSTER_NAME, but its key is "clusterId", and executeStep reads the
     * cluster identifier under that key.
     */
    public static final String CLUSTER_NAME = "clusterId"

    static final Map<String, Object> renderingOptionsAuthentication = AwsPluginUtil.getRenderOpt("Credentials", false)
    /**
     * This map shares the "Credentials" group with the access key field, so both credential fields
     * render together.
     */
    static final Map<String, Object> renderingOptionsAuthenticationStorage = AwsPluginUtil.getRenderOpt("Credentials", false, false ,true)
    static final Map<String, Object> renderingOptionsConfig = AwsPluginUtil.getRenderOpt("RDS instance Properties", false)
    static final Map<String, Object> renderingOptionsConnection = AwsPluginUtil.getRenderOpt("Connection", false)

    /**
     * Only the cluster property is required; per their own descriptions, blank credentials and
     * region fall back to project or framework settings.
     */
    static Description DESCRIPTION = DescriptionBuilder.builder()
            .name(PROVIDER_NAME)
            .title(PROVIDER_TITLE)
            .description(PROVIDER_DESCRIPTION)
            .property(PropertyUtil.string(ACCESS_KEY_ID, "access keyID", "Aws Access key ID. Leave blank to set it at project(project.aws.access_key) of framework level(aws.access_key)", false, null, null, null, renderingOptionsAuthentication))
            .property(PropertyUtil.string(SECRET_KEY, "Secret Key", "Aws Secret Key. Leave blank to set it at project(project.aws.secret_key_path) of framework level(aws.secret_key_path)", false, null, null, null, renderingOptionsAuthenticationStorage))
            .property(PropertyUtil.freeSelect(REGION, "Region", "Aws region to chose. Leave blank to set it at project(project.aws.region) of framework level(aws.region)", false, null, AwsPluginUtil.REGIONS, null, null, renderingOptionsConnection))
            .property(PropertyUtil.string(CLUSTER_NAME, "Cluster Name", "Aws Cluster Name", true, null, null, null, renderingOptionsConfig))
            .build()

    @Override
    Description getDescription() {
        return DESCRIPTION
    }

    @Override
    void executeStep(final PluginStepContext context, final Map<String, Object> configuration) throws StepException {

        String clusterId = configuration.get(AwsRdsClusterStopPlugin.CLUSTER_NAME)
        AwsManager manager = AwsPluginUtil.authenticationSettings(configuration, context)

        Map meta = new HashMap()
        // Both log calls pass this metadata so the listener treats each message as JSON.
        meta.put("content-data-type", "application/json")

        Date t1 = new Date()

        //Log to console the Cluster being stopped
        def log = []
        // The entry goes into a list, so the logged text is a JSON array holding one object.
        log.add([date: t1.format("yyyy/MM/dd HH:mm"), info: "Stopping RDS cluster" ])
        context.getExecutionContext().getExecutionListener().log(2, JsonOutput.toJson(log),meta)

        //Stop cluster
        manager.stopRDSCluster(clusterId)

        Date t2 = new Date()

        //log elapsed time
        log.clear()
        // The list is cleared first so this message holds only the finish entry; Groovy divides
        // the millisecond difference exactly, so 2500 ms shows as 2.5 seconds.
        log.add([date: t2.format("yyyy/MM/dd HH:mm"), info:  "RDS cluster stopped after ${(t2.getTime()-t1.getTime())/1000} seconds" ])
        context.getExecutionContext().getExecutionListener().log(2, JsonOutput.toJson(log),meta)
    }
}
