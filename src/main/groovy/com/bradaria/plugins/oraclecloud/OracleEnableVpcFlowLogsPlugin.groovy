/*
 * Defines a Bradaria workflow step that calls OracleManager.enableSubnetLogs to turn on flow logs
 * for an Oracle Cloud subnet. DESCRIPTION declares five optional connection fields (tenant, user,
 * fingerprint, private key, region) and four required ones: log name, compartment OCID, subnet
 * OCID and log group OCID. executeStep reads the four required values and builds an OracleManager
 * through OracleCloudUtil.authenticationSettings from the whole configuration and the step
 * context. It then makes a single enableSubnetLogs call, adding a timestamped entry to a local
 * list before and after it.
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
 * The provider key in this annotation is taken from PROVIDER_NAME, so the two cannot drift apart.
 * Job definitions refer to the step by this key, so changing the constant changes which provider
 * they resolve to.
 */
@Plugin(service= ServiceNameConstants.WorkflowStep, name= OracleEnableVpcFlowLogsPlugin.PROVIDER_NAME)
public class OracleEnableVpcFlowLogsPlugin implements StepPlugin, Describable {

    public static final String PROVIDER_NAME = "oracle-enable-vpc-flowlogs-step"
    public static final String PROVIDER_TITLE = "Oracle / Enable / Vpc / Flowlogs"
    public static final String PROVIDER_DESCRIPTION = "Enables Flow Logs for Vpc"
    public static final String TENANT_ID = "tenantId"
    public static final String USER_ID = "userId"
    public static final String FINGERPRINT = "fingerprint"
    public static final String PRIVATE_KEY = "privateKey"
    public static final String REGION = "region"
    /**
     * LOG_NAME, COMPARTMENT_ID, SUBNET_ID and LOG_GROUP_ID each name a required property in
     * DESCRIPTION. executeStep reads each one back by the same key, so renaming a key means
     * changing both places.
     */
    public static final String LOG_NAME = "logName"
    public static final String COMPARTMENT_ID="compartmentId"
    public static final String SUBNET_ID="subnetId"
    public static final String LOG_GROUP_ID="logGroupId"

    static final Map<String,Object> renderingOptionsAuthentication=OracleCloudUtil.getRenderOpt('Credentials',false)
    /**
     * Only the Private Key property uses this map. It shares the 'Connection' group with
     * renderingOptionsConnection but is built with two extra arguments to getRenderOpt.
     */
    static final Map<String, Object> renderingOptionsAuthenticationStorage = OracleCloudUtil.getRenderOpt('Connection',false,false,true)
    /**
     * The four required fields use the 'VM Properties' group, which sets them apart from the
     * connection fields in 'Connection'.
     */
    static final Map<String,Object> renderingOptionsConfig=OracleCloudUtil.getRenderOpt('VM Properties',false)
    static final Map<String,Object> renderingOptionsConnection=OracleCloudUtil.getRenderOpt('Connection',false)

    /**
     * Created once at class load and returned to every caller of getDescription. Every connection
     * property is optional, since its required flag is false. Blank values are still handed to
     * authenticationSettings in the configuration map; this class does no lookup of project or
     * framework settings itself. The region freeSelect lists OracleCloudUtil.REGIONS but allows a
     * value outside that list.
     */
    static Description DESCRIPTION = DescriptionBuilder.builder()
            .name(PROVIDER_NAME)
            .title(PROVIDER_TITLE)
            .description(PROVIDER_DESCRIPTION)
            .property(
                    PropertyUtil.string(
                            TENANT_ID,
                            'Tenant Id',
                            "Oracle tenant Id. Leave blank to set it at project(project.oracle.tenant_id) of framework level(oracle.tenant_id)",
                            false,
                            null,
                            null,
                            null,
                            renderingOptionsConnection
                    )
            )
            .property(
                    PropertyUtil.string(
                            USER_ID,
                            'User Id',
                            "Oracle User Id. Leave blank to set it at project(project.oracle.user_id) of framework level(oracle.user_id)",
                            false,
                            null,
                            null,
                            null,
                            renderingOptionsConnection
                    )
            )
            .property(
                    PropertyUtil.string(
                            FINGERPRINT,
                            'Fingerprint',
                            "Oracle Fingerprint. Leave blank to set it at project(project.oracle.fingerprint) of framework level(oracle.fingerprint)",
                            false,
                            null,
                            null,
                            null,
                            renderingOptionsConnection
                    )
            )
            .property(
                    PropertyUtil.string(
                            PRIVATE_KEY,
                            'Private Key',
                            "Oracle private Key. Leave blank to set it at project(project.oracle.private_key_path) of framework level(oracle.private_key_path)",
                            false,
                            null,
                            null,
                            null,
                            renderingOptionsAuthenticationStorage
                    )
            )
            .property(
                    PropertyUtil.freeSelect(
                            REGION,
                            'Region',
                            "Oracle region to choose. Leave blank to set it at project(project.oracle.region) of framework level(oracle.region)",
                            false,
                            null,
                            OracleCloudUtil.REGIONS,
                            null,
                            null,
                            renderingOptionsConnection
                    )
            )
            .property(
                    PropertyUtil.string(
                            LOG_NAME,
                            'Log Name',
                            "The user-friendly display name. This must be unique within the enclosing resource, and it\'s changeable.",
                            true,
                            null,
                            null,
                            null,
                            renderingOptionsConfig
                    )
            )
            .property(
                    PropertyUtil.string(
                            COMPARTMENT_ID,
                            'Compartment ID',
                            'The OCID of the compartment that the resource belongs to.',
                            true,
                            null,
                            null,
                            null,
                            renderingOptionsConfig
                    )
            )
            .property(
                    PropertyUtil.string(
                            SUBNET_ID,
                            'Subnet ID',
                            'The OCID of the subnet emitting the log.',
                            true,
                            null,
                            null,
                            null,
                            renderingOptionsConfig
                    )
            )
            .property(
                    PropertyUtil.string(
                            LOG_GROUP_ID,
                            'Log Group ID',
                            'OCID of a log group to work with.',
                            true,
                            null,
                            null,
                            null,
                            renderingOptionsConfig
                    )
            )
            .build()

    /**
     * Returns the single static DESCRIPTION, so every instance reports the same form and
     * properties.
     */
    @Override
    Description getDescription() {
        return DESCRIPTION
    }


    /**
     * Runs once per step execution and has no try/catch. An exception from authenticationSettings
     * or enableSubnetLogs ends the method before t2 is taken, and the step fails with it.
     */
    @Override
    void executeStep(final PluginStepContext context, final Map<String, Object> configuration) throws StepException {

        // Each get returns Object, and Groovy casts it to String on assignment. A value that is
        // absent from the map arrives as null and is passed on to enableSubnetLogs as-is.
        String logName = configuration.get(LOG_NAME)
        String compartmentId = configuration.get(COMPARTMENT_ID)
        String subnetId=configuration.get(SUBNET_ID)
        String logGroupId=configuration.get(LOG_GROUP_ID)

        // Authentication happens before t1 is recorded, so the elapsed figure covers only the
        // enableSubnetLogs request.
        OracleManager manager = OracleCloudUtil.authenticationSettings(configuration, context)

        Map meta = new HashMap()
        meta.put('content-data-type', 'application/json')

        Date t1 = new Date()
        def log = new ArrayList()
        log.add(date: t1.format("yyyy/MM/dd HH:mm"), info: 'Creating Enabling Flow request')

        // The four arguments are positional Strings in the order log name, compartment, subnet,
        // log group. Because all four have the same type, swapping two of them still compiles but
        // sends the wrong OCIDs.
        manager.enableSubnetLogs(logName,compartmentId,subnetId,logGroupId)

        Date t2 = new Date()
        log.clear()
        // Clearing the list leaves only the completion entry. Elapsed time is (t2 - t1) in
        // milliseconds divided by 1000, and Groovy's / on whole numbers gives a BigDecimal, so
        // 1200 ms becomes 1.2 seconds. Both timestamps use minute precision, so both entries can
        // show the same minute.
        log.add(date: t2.format("yyyy/MM/dd HH:mm"), info: "Enable Flow Logs request submitted successfully after ${(t2.getTime() - t1.getTime()) / 1000} seconds")

    }
}
