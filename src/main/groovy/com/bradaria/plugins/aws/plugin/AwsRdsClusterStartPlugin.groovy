/*
 * Defines a workflow step that starts an RDS cluster by name. A static Description lists the
 * configurable properties: optional credentials and region, and a required cluster name. At run
 * time, executeStep builds an AwsManager from the configuration and the step context. It writes a
 * JSON-formatted log entry before the start call and another after it, the second including the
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
 * The name here must equal PROVIDER_NAME, which the Description also reports.
 */
@Plugin(service= 'WorkflowStep',name='aws-rds-cluster-start-step')
class AwsRdsClusterStartPlugin implements StepPlugin, Describable {

    public static final String PROVIDER_NAME = 'aws-rds-cluster-start-step'
    public static final String PROVIDER_TITLE = 'Aws / RDS / Cluster / Start'
    public static final String PROVIDER_DESCRIPTION = 'Start an Aws Rds cluster'

    /**
     * These constants serve both as property names in the Description and as keys read from the
     * configuration map in executeStep.
     */
    public static final String ACCESS_KEY_ID = 'accessKeyId'
    public static final String SECRET_KEY = 'secretKey'
    public static final String REGION = 'region'
    public static final String CLUSTER_NAME = 'clusterName'

    /**
     * The rendering maps place properties into UI groups. The storage variant, used for the secret
     * key, passes extra flags to AwsPluginUtil.getRenderOpt.
     */
    static final Map<String, Object> renderingOptionsAuthentication = AwsPluginUtil.getRenderOpt('Credentials', false)
    static final Map<String, Object> renderingOptionsAuthenticationStorage = AwsPluginUtil.getRenderOpt('Credentials', false, false, true)
    static final Map<String, Object> renderingOptionsConfig= AwsPluginUtil.getRenderOpt('RDS instance Properties', false)
    static final Map<String, Object> renderingOptionsConnection = AwsPluginUtil.getRenderOpt('Connection', false)

    /**
     * Built once when the class loads and shared by every instance. Only CLUSTER_NAME is marked
     * required. The other three may be blank and, per their descriptions, then come from project
     * or framework settings.
     */
    static Description DESCRIPTION = DescriptionBuilder.builder()
        .name(PROVIDER_NAME)
        .title(PROVIDER_TITLE)
        .description(PROVIDER_DESCRIPTION)
        .property(PropertyUtil.string(
                ACCESS_KEY_ID,
                'access keyID',
                'Aws Access key ID. Leave blank to set it at project(project.aws.access_key) of framework level(aws.access_key)',
                false,
                null,
                null,
                null,
                renderingOptionsAuthentication
        ))
        .property(PropertyUtil.string(
                SECRET_KEY,
                'Secret Key',
                'Aws Secret Key. Leave blank to set it at project(project.aws.secret_key_path) of framework level(aws.secret_key_path)',
                false,
                null,
                null,
                null,
                renderingOptionsAuthenticationStorage
        ))
        .property(PropertyUtil.freeSelect(
                REGION,
                'Region',
                'Aws region to chose. Leave blank to set it at project(project.aws.region) of framework level(aws.region)',
                false,
                null,
                AwsPluginUtil.REGIONS,
                null,
                null,
                renderingOptionsConnection
        ))
        .property(PropertyUtil.string(
                CLUSTER_NAME,
                'Cluster Name',
                'Aws Cluster Name',
                true,
                null,
                null,
                null,
                renderingOptionsConfig

        ))
        .build()

    @Override
    Description getDescription() {
        DESCRIPTION
    }

    @Override
    void executeStep(final PluginStepContext context, final Map<String, Object> configuration)
            throws StepException {
        // Groovy coerces the map value to String. It is passed unchecked to startRDSCluster.
        final String clusterName = configuration.get(CLUSTER_NAME)

        // Credentials and region are resolved from both this step's configuration and the
        // execution context.
        AwsManager manager = AwsPluginUtil.authenticationSettings(configuration,context)

        // This metadata tags each log message as JSON, so the listener receives the log list
        // serialized by JsonOutput.
        Map meta= new HashMap()
        meta.put("content-data-type","application/json")

        // t1 supplies the first timestamp and the start point for the elapsed time.
        Date t1 = new Date()
        def log = new ArrayList()
        log.add([date:t1.format('yyyy/MM/dd HH:mm'),info:"Starting RDS cluster"])
        context.executionContext.executionListener.log(2, JsonOutput.toJson(log),meta)

        // If this call throws, the exception leaves executeStep and the completion entry is never
        // logged.
        manager.startRDSCluster(clusterName)

        Date t2 = new Date()
        // Clearing the list means the second message holds only the completion entry, not both.
        log.clear()
        // Groovy divides the millisecond difference into a decimal, so 90500 ms is reported as
        // 90.5 seconds.
        log.add([date:t2.format('yyyy/MM/dd HH:mm'),info:"RDS cluster started after ${(t2.time - t1.time)/1000} seconds"])
        context.executionContext.executionListener.log(2, JsonOutput.toJson(log),meta)

    }

}
