/*
 * Bradaria workflow step that changes the autoscaling policy of a managed GCP virtual machine. The
 * static Description declares the form fields the user fills in. executeStep reads the policy
 * values from the configuration and builds a GcpManager from the configuration and step context.
 * It logs a JSON start entry, asks the manager to apply the policy, then logs how long that call
 * took.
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
 * The step is registered under PROVIDER_NAME in the WorkflowStep service, so that name is how
 * Bradaria finds this provider.
 */
@Plugin(name = GcpVmUpdateAutoscalingPolicyPlugin.PROVIDER_NAME, service = "WorkflowStep")
class GcpVmUpdateAutoscalingPolicyPlugin implements StepPlugin, Describable {
    public static final String PROVIDER_NAME = "Gcp-vm-Update-Autoscaling-policy-step"
    public static final String PROVIDER_TITLE = "Gcp / VM / Update / Autoscaling Policy"
    public static final String PROVIDER_DESCRIPTION = "Update Autoscaling Policy of a Gcp Managed Virtual Machine"
    /**
     * These keys are both the property names declared in DESCRIPTION and the lookup keys in
     * executeStep, so renaming one side alone leaves the value unread.
     */
    public static final String PROJECT_ID = "projectId"
    public static final String ZONE = "zone"
    public static final String INSTANCE_NAME = "instanceName"
    public static final String ACCESS_KEY = "accessKey"
    public static final String COOL_DOWN_PERIOD_SEC = "coolDownPeriodSec"
    public static final String CPU_UTILIZATION_TARGET = "cpuUtilizationTarget"
    public static final String MAX_NUM_REPLICAS = "maxNumReplicas"
    public static final String MIN_NUM_REPLICAS = "minNumReplicas"
    public static final String MODE = "mode"

    /**
     * Each map puts the properties that use it under the named group in the step's form; the
     * Connection group is built two ways with different flags.
     */
    static final Map<String, Object> renderingOptionsAuthentication = GcpPluginUtil.getRenderOpt("Credentials",false)
    static final Map<String, Object> renderingOptionsAuthenticationStorage = GcpPluginUtil.getRenderOpt("Connection", false, false, true)
    static final Map<String, Object> renderingOptionsConfig = GcpPluginUtil.getRenderOpt("VM Properties", false)
    static final Map<String, Object> renderingOptionsConnection = GcpPluginUtil.getRenderOpt("Connection", false)

    /**
     * Built once at class load and shared by every instance. Only instance name and maximum
     * replicas are required. Zone and mode are free selects, so values outside GcpPluginUtil.ZONES
     * or MODES are still accepted, and mode defaults to ON.
     */
    static Description DESCRIPTION = DescriptionBuilder.builder()
            .name(PROVIDER_NAME)
            .title(PROVIDER_TITLE)
            .description(PROVIDER_DESCRIPTION)
            .property(PropertyUtil.string(PROJECT_ID, "Project ID", "GCP Project to chose. Leave blank to set it at project(project.gcp.projectID) or framework level(gcp.projectId)",false,null, null, null, renderingOptionsConnection))
            .property(PropertyUtil.freeSelect(ZONE, "Instance Zone", "GCP Zone to chose. Leave blank to set it at project(project.gcp.region) or framework level(gcp.region)", false, null, GcpPluginUtil.ZONES, null, null, renderingOptionsConnection))
            .property(PropertyUtil.string(INSTANCE_NAME, "Instance Name", "Gcp Instance Name", true, null, null, null, renderingOptionsConfig))
            .property(PropertyUtil.string(ACCESS_KEY, "Access Key", "GCP Access Key to chose. Leave blank to set it at project(project.gcp.access_key_path) or framework level(gcp.access_key_path).", false, null,null, null, renderingOptionsAuthenticationStorage))
            .property(PropertyUtil.freeSelect(MODE, "Policy Mode", "Mode to chose", false, "ON", GcpPluginUtil.MODES, null, null, renderingOptionsConfig))
            .property(PropertyUtil.string(COOL_DOWN_PERIOD_SEC, "Cool down period", "Autoscaling cool down period in seconds", false, null,null, null, renderingOptionsConfig))
            .property(PropertyUtil.string(CPU_UTILIZATION_TARGET, "CPU utilization target", "The target CPU utilization that the autoscaler maintains. Must be a float value in the range (0, 1]", false, null,null, null, renderingOptionsConfig))
            .property(PropertyUtil.string(MAX_NUM_REPLICAS, "Maximum number of replicas", "The maximum number of instances that the autoscaler can scale out to", true, null,null, null, renderingOptionsConfig))
            .property(PropertyUtil.string(MIN_NUM_REPLICAS, "Minimum number of replicas", "The minimum number of replicas that the autoscaler can scale in to", false, null,null, null, renderingOptionsConfig))
            .build()

    Description getDescription() {
        return DESCRIPTION
    }

    @Override
    void executeStep(final PluginStepContext context, final Map<String, Object> configuration) throws StepException {
        // Values arrive as strings and are passed on unparsed; an unset optional field stays null,
        // and a target such as "0.6" is not checked against the (0, 1] range here.
        String instanceName = configuration.get(INSTANCE_NAME)
        String coolDownPeriodSec = configuration.get(COOL_DOWN_PERIOD_SEC)
        String cpuUtilizationTarget = configuration.get(CPU_UTILIZATION_TARGET)
        String maxNumReplicas = configuration.get(MAX_NUM_REPLICAS)
        String minNumReplicas = configuration.get(MIN_NUM_REPLICAS)
        String mode =  configuration.get(MODE)

        // Project ID, zone and access key are never read in this method; the whole configuration
        // and the context go to GcpPluginUtil.authenticationSettings, which returns the manager
        // used below.
        GcpManager manager = GcpPluginUtil.authenticationSettings(configuration, context)

        // Tagging the log message as application/json tells the execution listener that each
        // message is the serialized list built below.
        Map meta = new HashMap()
        meta.put("content-data-type", "application/json")
        Date t1 = new Date()
        def log = []
        log.add([date: t1.format("yyyy/MM/dd HH:mm"), info: "Updating autoscaling policy for the VM" ])
        // Logged at level 2 before the update, so the start entry is recorded even if the update
        // call throws.
        context.getExecutionContext().getExecutionListener().log(2, JsonOutput.toJson(log), meta)
        // Any exception from the manager propagates out of the step, and the completion entry
        // below is then never written.
        manager.updateAutoscalingPolicyForZone(coolDownPeriodSec, cpuUtilizationTarget, maxNumReplicas, minNumReplicas, mode, instanceName)

        Date t2 = new Date()
        // The list is reused, so clearing it keeps each log message to a single entry.
        log.clear()
        // The millisecond difference divided by 1000 in Groovy gives a decimal, not a truncated
        // integer; for example 2500 ms is reported as 2.5 seconds.
        log.add([date: t2.format("yyyy/MM/dd HH:mm"), info: "Started Updating autoscaling policy for the VM after  ${  (t2.getTime() - t1.getTime())/1000 } seconds" ])
        context.getExecutionContext().getExecutionListener().log(2, JsonOutput.toJson(log), meta)
    }
}
