/*
 * Defines a Bradaria workflow step that asks Oracle Cloud to restart one virtual machine, named by
 * an instance ID typed into the step configuration. The static DESCRIPTION declares the form
 * fields Bradaria shows for the step, and getDescription hands it to the framework. At run time
 * executeStep gets an OracleManager from OracleCloudUtil using the configuration and step context,
 * then sends a single 'reset' action for the configured instance. As a StepPlugin rather than a
 * node step, it runs once per workflow step, not once per target node.
 */
package com.bradaria.plugins.oraclecloud.plugin

import com.dtolabs.bradaria.core.execution.workflow.steps.StepException
import com.dtolabs.bradaria.core.plugins.Plugin
import com.dtolabs.bradaria.core.plugins.configuration.Describable
import com.dtolabs.bradaria.core.plugins.configuration.Description
import com.dtolabs.bradaria.core.plugins.configuration.PropertyUtil
import com.dtolabs.bradaria.plugins.step.PluginStepContext
import com.dtolabs.bradaria.plugins.step.StepPlugin
import com.dtolabs.bradaria.plugins.util.DescriptionBuilder
import com.bradaria.plugins.oraclecloud.oracle.OracleManager
import com.bradaria.plugins.oraclecloud.util.OracleCloudUtil
import groovy.json.JsonOutput

/**
 * Registers the class under the WorkflowStep service with PROVIDER_NAME, so renaming that constant
 * changes the identifier Bradaria uses to find this step.
 */
@Plugin(service = "WorkflowStep", name = OracleVmRestartPlugin.PROVIDER_NAME)
class OracleVmRestartPlugin implements StepPlugin, Describable {
    public static final String PROVIDER_NAME = 'oracle-vm-restart-step'
    public static final String PROVIDER_TITLE = 'Oracle / VM / Restart'
    public static final String PROVIDER_DESCRIPTION = 'Restart an Oracle Virtual Machine'
    /**
     * These keys name the form properties below and are also the keys of the configuration map
     * that executeStep and OracleCloudUtil.authenticationSettings receive, so the two uses must
     * stay identical.
     */
    public static final String TENANT_ID = 'tenantId'
    public static final String USER_ID = 'userId'
    public static final String FINGERPRINT = 'fingerprint'
    public static final String PRIVATE_KEY_PATH = 'privateKeyPath'
    public static final String REGION = 'region'
    public static final String INSTANCE_ID = 'instanceId'
    /**
     * Built once when the class loads by OracleCloudUtil.getRenderOpt and attached to the
     * properties below; the private key path uses the storage variant, while the other connection
     * fields share renderingOptionsConnection.
     */
    static final Map<String, Object> renderingOptionsAuthentication = OracleCloudUtil.getRenderOpt("Credentials", false)
    static final Map<String, Object> renderingOptionsAuthenticationStorage =
        OracleCloudUtil.getRenderOpt("Connection", false,false,true)
    static final Map<String, Object> renderingOptionsConfig = OracleCloudUtil.getRenderOpt("VM Properties", false)
    static final Map<String, Object> renderingOptionsConnection = OracleCloudUtil.getRenderOpt("Connection", false)

    /**
     * Only INSTANCE_ID is marked required (its true argument); the five credential and region
     * fields are optional, and their help text points to project- and framework-level property
     * names instead. Region is a freeSelect, so OracleCloudUtil.REGIONS are offered as choices but
     * a typed value is also accepted.
     */
    static Description DESCRIPTION = DescriptionBuilder.builder()
        .name(PROVIDER_NAME)
        .title(PROVIDER_TITLE)
        .description(PROVIDER_DESCRIPTION)
        .property(
            PropertyUtil.string(TENANT_ID, 'Tenant Id',
                "Oracle tenant Id. Leave blank to set it at project(project.oracle.tenant_id) of framework level(oracle.tenant_id)",
                false, null, null, null, renderingOptionsConnection)
        )
        .property(
            PropertyUtil.string(USER_ID, 'user Id',
                "Oracle User Id. Leave blank to set it at project(project.oracle.user_id) of framework level(oracle.user_id)",
                false, null, null, null, renderingOptionsConnection)
        )
        .property(
            PropertyUtil.string(FINGERPRINT, 'Fingerprint',
                "Oracle Fingerprint. Leave blank to set it at project(project.oracle.fingerprint) of framework level(oracle.fingerprint)",
                false, null, null, null, renderingOptionsConnection)
        )
        .property(
            PropertyUtil.string(PRIVATE_KEY_PATH, 'Private Key Path',
                "Oracle private Key. Leave blank to set it at project(project.oracle.private_key_path) of framework level(oracle.private_key_path)",
                false, null, null, null, renderingOptionsAuthenticationStorage)
        )
        .property(
            PropertyUtil.freeSelect(REGION, "Region",
                "oracle region to chose. Leave blank to set it at project(project.oracle.region) of framework level(oracle.region)",
                false, null, OracleCloudUtil.REGIONS, null, null, renderingOptionsConnection)
        )
        .property(
            PropertyUtil.string(INSTANCE_ID, "Instance ID", "Oracle Instance ID",
                true, null, null, null, renderingOptionsConfig)
        )
        .build()

    Description getDescription() {
        return DESCRIPTION
    }

    @Override
    public void executeStep(
        final PluginStepContext context,
        final Map<String, Object> configuration
    ) throws StepException {
        // Read straight from the configuration with no check here, so an absent value reaches
        // instanceAction as null.
        String instanceId = configuration.get(INSTANCE_ID)
        // 'reset' is the action string sent for a restart; the start node step sends 'start'
        // through the same instanceAction call.
        String action = 'reset'
        
        // Resolved before anything is logged, so an exception while building the manager ends the
        // step before the restart message appears.
        OracleManager manager = OracleCloudUtil.authenticationSettings(configuration, context)
      
        Map meta = new HashMap()
        meta.put("content-data-type", "application/json")
        
        // t1 is taken before the request so the elapsed time can be measured once instanceAction
        // returns.
        Date t1 = new Date()
        def log = new ArrayList()
        log.add([date: t1.format("yyyy/MM/dd HH:mm"), info: "Restarting VM"])
        context.getLogger().log(2, JsonOutput.toJson(log), meta)
        
        // Restart VM
        context.getLogger().log(2, " Instance: " + instanceId + "is Restarting" )
        // Nothing here catches errors, so any exception from instanceAction leaves executeStep and
        // Bradaria marks the step failed.
        manager.instanceAction(instanceId, action)
        
        Date t2 = new Date()
        log.clear()
        // The millisecond difference divided by 1000 gives a decimal in Groovy, e.g. t1 and t2
        // 1500 ms apart give 1.5 seconds; the timestamp only has minute precision.
        log.add([date: t2.format("yyyy/MM/dd HH:mm"), info: "VM restart request submitted successfully after ${(t2.getTime() - t1.getTime()) / 1000} seconds"])
        context.getLogger().log(2, JsonOutput.toJson(log), meta)
    }
}
