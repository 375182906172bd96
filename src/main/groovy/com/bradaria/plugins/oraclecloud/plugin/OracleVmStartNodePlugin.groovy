/*
 * Defines a Bradaria node step that asks Oracle Cloud to start the virtual machine behind each
 * target node. DESCRIPTION declares only credential and region fields, and getDescription returns
 * it to the framework. Unlike the restart step, there is no instance ID field. For each node,
 * executeNodeStep gets an OracleManager from OracleCloudUtil, takes the instance ID from the
 * node's 'id' attribute, sends a 'start' action and logs a timing line before and after the call.
 */
package com.bradaria.plugins.oraclecloud.plugin

import com.dtolabs.bradaria.core.common.INodeEntry
import com.dtolabs.bradaria.core.execution.workflow.steps.StepException
import com.dtolabs.bradaria.core.plugins.Plugin
import com.dtolabs.bradaria.core.plugins.configuration.Describable
import com.dtolabs.bradaria.core.plugins.configuration.Description
import com.dtolabs.bradaria.core.plugins.configuration.PropertyUtil
import com.dtolabs.bradaria.plugins.step.NodeStepPlugin
import com.dtolabs.bradaria.plugins.step.PluginStepContext
import com.dtolabs.bradaria.plugins.util.DescriptionBuilder
import com.bradaria.plugins.oraclecloud.oracle.OracleManager
import com.bradaria.plugins.oraclecloud.util.OracleCloudUtil

/**
 * Registered under WorkflowNodeStep, so Bradaria calls executeNodeStep once for every node matched
 * by the job, each with its own INodeEntry.
 */
@Plugin(service = "WorkflowNodeStep", name = OracleVmStartNodePlugin.PROVIDER_NAME)
class OracleVmStartNodePlugin implements NodeStepPlugin, Describable {
    public static final String PROVIDER_NAME = 'oracle-vm-start-step'
    public static final String PROVIDER_TITLE = 'Oracle / VM / Start'
    public static final String PROVIDER_DESCRIPTION = 'Start an Oracle Virtual Machine'
    /**
     * Same keys as the restart step; they name the form properties and the configuration map
     * entries passed on to OracleCloudUtil.authenticationSettings.
     */
    public static final String TENANT_ID = 'tenantId'
    public static final String USER_ID = 'userId'
    public static final String FINGERPRINT = 'fingerprint'
    public static final String PRIVATE_KEY_PATH = 'privateKeyPath'
    public static final String REGION = 'region'
    
    /**
     * Created once at class load by OracleCloudUtil.getRenderOpt; the private key path uses the
     * storage variant, while the other connection fields share renderingOptionsConnection.
     */
    static final Map<String, Object> renderingOptionsAuthentication = OracleCloudUtil.getRenderOpt("Credentials", false)
    static final Map<String, Object> renderingOptionsAuthenticationStorage =
        OracleCloudUtil.getRenderOpt("Connection", false,false,true)
    static final Map<String, Object> renderingOptionsConfig = OracleCloudUtil.getRenderOpt("VM Properties", false)
    static final Map<String, Object> renderingOptionsConnection = OracleCloudUtil.getRenderOpt("Connection", false)
    
    
    /**
     * All five properties are optional. The instance is not configured here but read from each
     * node at run time, so the node source must give every target node an 'id' attribute that
     * holds its Oracle instance ID.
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
        .build()

    Description getDescription() {
        return DESCRIPTION
    }

    @Override
    public void executeNodeStep(PluginStepContext context, Map<String, Object> configuration, INodeEntry node) throws StepException {
        
        // Built before the node's ID is read, so a failure while building the manager stops the
        // step for that node before anything is logged.
        OracleManager manager = OracleCloudUtil.authenticationSettings(configuration, context)
        
        // A node without an 'id' attribute yields null here, and that null is passed unchanged to
        // instanceAction.
        String instanceId = node.getAttributes().get("id")
        String action = "start"
        
        Map meta = new HashMap()
        meta.put("content-data-type", "application/json")
        
        // t1 is taken before the request so the closing log line can report how long the call
        // took.
        Date t1 = new Date()
        def log = new ArrayList()
        context.getLogger().log(2, "date: " + t1.format("yyyy/MM/dd HH:mm") + ",info: Starting VM")
   
        // Start VM
        context.getLogger().log(2, "Instance: "+ instanceId +"is Starting")
        // No error handling here: an exception from instanceAction leaves executeNodeStep, and
        // Bradaria records that node as failed.
        manager.instanceAction(instanceId, action)
        
        Date t2 = new Date()
        log.clear()
        // Elapsed time is the millisecond difference divided by 1000, a decimal in Groovy, e.g.
        // 2300 ms apart logs 2.3 seconds.
        context.getLogger().log(2, "date: " + t2.format("yyyy/MM/dd HH:mm") + ",info: VM start request submitted successfully after" + (t2.getTime() - t1.getTime()) / 1000 + " seconds")
    }
}
