/*
 * A Bradaria workflow step that creates an Oracle Cloud autoscaling configuration driven by a cron
 * schedule for an existing instance pool. The static DESCRIPTION declares optional connection
 * properties and four required autoscaling properties. executeStep reads the four required values
 * and builds an OracleManager from the whole configuration and step context. It then makes one
 * createAutoScaling call, recording timing entries in a local list before and after it.
 */
package com.bradaria.plugins.oraclecloud

import com.dtolabs.bradaria.core.execution.workflow.steps.StepException
import com.dtolabs.bradaria.core.plugins.Plugin
import com.dtolabs.bradaria.core.plugins.configuration.Describable
import com.dtolabs.bradaria.core.plugins.configuration.Description
import com.dtolabs.bradaria.core.plugins.configuration.PropertyUtil
import com.dtolabs.bradaria.plugins.ServiceNameConstants
import com.dtolabs.bradaria.plugins.step.PluginStepContext
import com.dtolabs.bradaria.plugins.step.StepPlugin
import com.dtolabs.bradaria.plugins.util.DescriptionBuilder
import com.bradaria.plugins.oraclecloud.oracle.OracleManager
import com.bradaria.plugins.oraclecloud.util.OracleCloudUtil

/**
 * The plugin name is taken from PROVIDER_NAME, so the registered provider and the built
 * Description always carry the same identifier.
 */
@Plugin(service = ServiceNameConstants.WorkflowStep, name = OracleCreateAutoScalingGroupPlugin.PROVIDER_NAME)
public class OracleCreateAutoScalingGroupPlugin implements StepPlugin, Describable {
    public static final String PROVIDER_NAME = 'oracle-create-auto-scaling-step'
    public static final String PROVIDER_TITLE = 'Oracle / Create / AutoScale / Group'
    public static final String PROVIDER_DESCRIPTION = "Creates Auto Scaling for Instance"

    /**
     * Keys of the connection properties. This class never reads them itself; they reach
     * OracleCloudUtil.authenticationSettings only as part of the full configuration map.
     */
    public static final String TENANT_ID = 'tenantId'
    public static final String USER_ID = 'userId'
    public static final String FINGERPRINT = 'fingerprint'
    public static final String PRIVATE_KEY = 'privateKey'
    public static final String REGION = 'region'

    /**
     * Keys of the four required properties that executeStep reads and forwards to
     * createAutoScaling.
     */
    public static final String COMPARTMENT_ID = 'compartmentId'
    public static final String AUTO_SCALING_NAME = 'autoScalingName'
    public static final String SCHEDULE_EXPRESSION = 'scheduleExpression'
    public static final String INSTANCE_POOL_ID = 'instancePoolId'

    /**
     * Rendering option maps attached to each property below. The private key property uses its own
     * map, built with extra flag arguments, while the other connection fields share
     * renderingOptionsConnection.
     */
    static final Map<String, Object> renderingOptionsAuthentication = OracleCloudUtil.getRenderOpt("Credentials", false)
    static final Map<String, Object> renderingOptionsAuthenticationStorage = OracleCloudUtil.getRenderOpt("Connection", false, false, true)
    static final Map<String, Object> renderingOptionsConfig = OracleCloudUtil.getRenderOpt("VM Properties", false)
    static final Map<String, Object> renderingOptionsConnection = OracleCloudUtil.getRenderOpt("Connection", false)

    /**
     * Built once when the class loads and shared by every instance. Connection properties are
     * declared optional, with descriptions pointing to project or framework keys as the fallback.
     * Region uses freeSelect, so a value from OracleCloudUtil.REGIONS or free text is accepted.
     */
    static Description DESCRIPTION = DescriptionBuilder.builder()
            .name(PROVIDER_NAME)
            .title(PROVIDER_TITLE)
            .description(PROVIDER_DESCRIPTION)
            .property(PropertyUtil.string(TENANT_ID, 'Tenant Id',
                    'Oracle tenant Id. Leave blank to set it at project(project.oracle.tenant_id) of framework level(oracle.tenant_id)',
                    false, null, null, null, renderingOptionsConnection)
            )
            .property(PropertyUtil
                    .string(USER_ID, 'User Id',
                    'Oracle User Id. Leave blank to set it at project(project.oracle.user_id) of framework level(oracle.user_id)',
                    false, null, null, null, renderingOptionsConnection))
            .property(PropertyUtil.string(FINGERPRINT, 'Fingerprint',
                    'Oracle Fingerprint. Leave blank to set it at project(project.oracle.fingerprint) of framework level(oracle.fingerprint)',
                    false, null, null, null, renderingOptionsConnection))
            .property(PropertyUtil.string(PRIVATE_KEY, 'Private Key',
                    'Oracle private Key. Leave blank to set it at project(project.oracle.private_key_path) of framework level(oracle.private_key_path)',
                    false, null, null, null, renderingOptionsAuthenticationStorage))
            .property(PropertyUtil.freeSelect(REGION, 'Region',
                    'Oracle region to choose. Leave blank to set it at project(project.oracle.region) of framework level(oracle.region)',
                    false, null, OracleCloudUtil.REGIONS, null, null, renderingOptionsConnection))

            .property(PropertyUtil.string(COMPARTMENT_ID, 'Compartment ID', 'The OCID of the compartment that the resource belongs to.',
                    true, null, null, null, renderingOptionsConfig))
            .property(PropertyUtil.string(AUTO_SCALING_NAME, 'Autoscaling Configuration Name', 'Name of the autoscaling configuration.',
                    true, null, null, null, renderingOptionsConfig))
            .property(PropertyUtil.string(SCHEDULE_EXPRESSION, 'Autoscaling Schedule Expression', 'A cron expression that represents the time at which to execute the autoscaling policy. Cron expressions have this format: <second> <minute> <hour> <day of month> <month> <day of week> <year> Example: 0 15 10 ? * *.',
                    true, null, null, null, renderingOptionsConfig))
            .property(PropertyUtil.string(INSTANCE_POOL_ID, 'Instance Pool ID', 'OCID of resource that is managed by the autoscaling configuration.',
                    true, null, null, null, renderingOptionsConfig))
            .build()

    @Override
    Description getDescription() {
        // Returns the shared static Description rather than building a new one per call.
        return DESCRIPTION
    }

    @Override
    void executeStep(final PluginStepContext context, final Map<String, Object> configuration) throws StepException {

        // Groovy coerces the configuration values to String. A missing value arrives as null and
        // is forwarded unchanged to createAutoScaling.
        String compartmentId = configuration.get(COMPARTMENT_ID)
        String autoScalingName = configuration.get(AUTO_SCALING_NAME)
        String scheduleExpression = configuration.get(SCHEDULE_EXPRESSION)
        String instancePoolId = configuration.get(INSTANCE_POOL_ID)

        // The manager is created before any request is made, so a failure while building it stops
        // the step before anything is created.
        OracleManager manager = OracleCloudUtil.authenticationSettings(configuration, context)

        Map meta = new HashMap()
        meta.put("content-data-type", "application/json")
        // t1 marks the start of the request and is the reference for the elapsed time computed
        // afterwards.
        Date t1 = new Date()
        def log = new ArrayList()
        log.add([date: t1.format("yyyy/MM/dd HH:mm"), info: "Creating Auto Scaling request"])

        // This is the only call that acts on Oracle Cloud. If it throws, the exception leaves
        // executeStep unwrapped and no completion entry is added.
        manager.createAutoScaling(compartmentId, autoScalingName, scheduleExpression, instancePoolId)

        Date t2 = new Date()
        log.clear()
        // The elapsed time uses Groovy division, which gives a decimal result. For example, t2 -
        // t1 = 2500 ms yields 2500 / 1000 = 2.5, so the entry reads "after 2.5 seconds".
        log.add([date: t2.format("yyyy/MM/dd HH:mm"),
                 info: "Created Auto Scaling request submitted successfully after ${(t2.getTime() - t1.getTime()) / 1000} seconds"])
    }

}
