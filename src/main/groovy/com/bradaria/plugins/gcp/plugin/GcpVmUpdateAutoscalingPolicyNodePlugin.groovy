/*
 * Bradaria workflow node step that changes the autoscaling policy of a managed Google Cloud VM,
 * chosen by the target node's instanceName attribute. The static DESCRIPTION declares the
 * connection, credential and policy properties that Bradaria collects and hands back as the
 * configuration map. executeNodeStep builds a GcpManager from that map and the step context, reads
 * the policy values as plain strings and passes them to updateAutoscalingPolicyForZone. Before and
 * after that call it writes a one-entry JSON array to the execution log, and the second entry
 * reports the elapsed seconds.
 */
package com.bradaria.plugins.gcp.plugin

import com.dtolabs.bradaria.core.common.INodeEntry
import com.dtolabs.bradaria.core.execution.workflow.steps.StepException
import com.dtolabs.bradaria.core.plugins.Plugin
import com.dtolabs.bradaria.core.plugins.configuration.Describable
import com.dtolabs.bradaria.core.plugins.configuration.Description
import com.dtolabs.bradaria.core.plugins.configuration.PropertyUtil
import com.dtolabs.bradaria.plugins.step.NodeStepPlugin
import com.dtolabs.bradaria.plugins.step.PluginStepContext
import com.dtolabs.bradaria.plugins.util.DescriptionBuilder
import com.bradaria.plugins.gcp.gcp.GcpManager
import com.bradaria.plugins.gcp.util.GcpPluginUtil

import groovy.json.JsonOutput

/**
 * The annotation registers the class under PROVIDER_NAME as a WorkflowNodeStep provider, so
 * executeNodeStep runs separately for each node the job targets.
 */
@Plugin(name = GcpVmUpdateAutoscalingPolicyNodePlugin.PROVIDER_NAME, service = 'WorkflowNodeStep')
class GcpVmUpdateAutoscalingPolicyNodePlugin implements NodeStepPlugin, Describable {
    /**
     * This is the provider identifier that the annotation and the description both use, so
     * changing it changes the name under which the step is registered.
     */
    public static final String PROVIDER_NAME = 'Gcp-vm-Update-Autoscaling-policy-step'
    public static final String PROVIDER_TITLE = 'Gcp / VM / Update / Autoscaling Policy'
    public static final String PROVIDER_DESCRIPTION = 'Update Autoscaling Policy of a Gcp Managed Virtual Machine'

    /**
     * Each key names a property in DESCRIPTION. The five policy keys are read back from
     * configuration in executeNodeStep, so a rename must happen in both places. The first three
     * reach only GcpPluginUtil.authenticationSettings, inside the configuration map.
     */
    public static final String PROJECT_ID = 'projectId'
    public static final String ZONE = 'zone'
    public static final String ACCESS_KEY = 'accessKey'
    public static final String COOL_DOWN_PERIOD_SEC = "coolDownPeriodSec"
    public static final String CPU_UTILIZATION_TARGET = "cpuUtilizationTarget"
    public static final String MAX_NUM_REPLICAS = "maxNumReplicas"
    public static final String MIN_NUM_REPLICAS = "minNumReplicas"
    public static final String MODE = "mode"


    /**
     * These maps are built once by GcpPluginUtil.getRenderOpt from a group title and flags, and
     * are attached to properties below as their rendering options.
     */
    static final Map<String, Object> renderingOptionsAuthentication = GcpPluginUtil.getRenderOpt("Credentials", false)
    static final Map<String, Object> renderingOptionsAuthenticationStorage = GcpPluginUtil.getRenderOpt("Connection", false, false, true)
    static final Map<String, Object> renderingOptionsConfig = GcpPluginUtil.getRenderOpt("VM Properties", false)
    static final Map<String, Object> renderingOptionsConnection = GcpPluginUtil.getRenderOpt("Connection", false)


    /**
     * Only maxNumReplicas is marked required. Every other property may be left blank, and mode
     * defaults to "ON". Zone and mode use freeSelect, so values outside GcpPluginUtil.ZONES or
     * MODES can still be entered. No numeric validation happens here, so a value such as "0.6" for
     * the CPU target is passed on as text.
     */
    static Description DESCRIPTION = DescriptionBuilder.builder()
            .name(PROVIDER_NAME)
            .title(PROVIDER_TITLE)
            .description(PROVIDER_DESCRIPTION)
            .property(
                    PropertyUtil.string(
                            PROJECT_ID,
                            "Project ID",
                            "GCP Project to chose. Leave blank to set it at project(project.gcp.projectID) or framework level(gcp.projectId)",
                            false,
                            null,
                            null,
                            null,
                            renderingOptionsConnection
                    )
            )
            .property(
                    PropertyUtil.freeSelect(
                            ZONE,
                            "Instance Zone",
                            "GCP Zone to chose. Leave blank to set it at project(project.gcp.region) or framework level(gcp.region)",
                            false,
                            null,
                            GcpPluginUtil.ZONES,
                            null,
                            null,
                            renderingOptionsConnection
                    )
            )
            .property(
                    PropertyUtil.string(
                            ACCESS_KEY,
                            "Access Key",
                            "GCP Access Key to chose. Leave blank to set it at project(project.gcp.access_key_path) or framework level(gcp.access_key_path).",
                            false,
                            null,
                            null,
                            null,
                            renderingOptionsAuthenticationStorage
                    )
            )
            .property(
                    PropertyUtil.freeSelect(
                            MODE,
                            "Policy Mode",
                            "Mode to chose",
                            false,
                            "ON",
                            GcpPluginUtil.MODES,
                            null,
                            null,
                            renderingOptionsConfig
                    )
            )
            .property(
                    PropertyUtil.string(
                            COOL_DOWN_PERIOD_SEC,
                            "Cool down period",
                            "Autoscaling cool down period in seconds",
                            false,
                            null,
                            null,
                            null,
                            renderingOptionsConfig
                    )
            )
            .property(
                    PropertyUtil.string(
                            CPU_UTILIZATION_TARGET,
                            "CPU utilization target",
                            "The target CPU utilization that the autoscaler maintains. Must be a float value in the range (0, 1]",
                            false,
                            null,
                            null,
                            null,
                            renderingOptionsConfig
                    )
            )
            .property(
                    PropertyUtil.string(
                            MAX_NUM_REPLICAS,
                            "Maximum number of replicas",
                            "The maximum number of instances that the autoscaler can scale out to",
                            true,
                            null,
                            null,
                            null,
                            renderingOptionsConfig
                    )
            )
            .property(
                    PropertyUtil.string(
                            MIN_NUM_REPLICAS,
                            "Minimum number of replicas",
                            "The minimum number of replicas that the autoscaler can scale in to",
                            false,
                            null,
                            null,
                            null,
                            renderingOptionsConfig
                    )
            )
            .build()

    @Override
    Description getDescription() {
        // The same static Description instance is returned on every call.
        return DESCRIPTION
    }

    @Override
    void executeNodeStep(final PluginStepContext context, final Map<String, Object> configuration, final INodeEntry node) throws StepException {
        // The manager is built first, so if authenticationSettings throws, the step fails before
        // any log line is written.
        GcpManager manager = GcpPluginUtil.authenticationSettings(configuration, context)

        // The instance comes from the node's attributes, not from the step configuration. A node
        // without instanceName yields null, which is passed on unchanged.
        String instanceName = node.getAttributes().get("instanceName")
        // Properties left blank may arrive as null and are forwarded as is, leaving any defaulting
        // to the manager.
        String coolDownPeriodSec = configuration.get(COOL_DOWN_PERIOD_SEC)
        String cpuUtilizationTarget = configuration.get(CPU_UTILIZATION_TARGET)
        String maxNumReplicas = configuration.get(MAX_NUM_REPLICAS)
        String minNumReplicas = configuration.get(MIN_NUM_REPLICAS)
        String mode = configuration.get(MODE)

        // This metadata marks each logged message as JSON, matching the JsonOutput strings sent
        // below.
        Map meta = new HashMap()
        meta.put("content-data-type", "application/json")

        // t1 is captured before the call so the second message can report how long the update
        // took.
        Date t1 = new Date()
        // A single list is reused for both messages and cleared in between, so each logged array
        // holds exactly one entry.
        def log = new ArrayList()
        log.add([date: t1.format("yyyy/MM/dd HH:mm"), info: "Updating autoscaling policy for the VM" ])
        context.getExecutionContext().getExecutionListener().log(2, JsonOutput.toJson(log), meta)
        // The arguments are positional strings of the same type, so swapping two of them, for
        // example min and max replicas, would compile and silently send the wrong values.
        manager.updateAutoscalingPolicyForZone(
                coolDownPeriodSec,
                cpuUtilizationTarget,
                maxNumReplicas,
                minNumReplicas,
                mode
                , instanceName
        )

        // t2 is taken after the manager call returns, so the reported time covers only that call.
        Date t2 = new Date()
        log.clear()
        // The millisecond difference divided by 1000 uses Groovy decimal division: 2500 ms is
        // reported as 2.5 seconds, not 2. Timestamps use minute resolution in the JVM default time
        // zone.
        log.add([date: t2.format("yyyy/MM/dd HH:mm"),
                 info: "Started Updating autoscaling policy for the VM after  ${(t2.getTime() - t1.getTime()) / 1000} seconds"]
        )
        context.getExecutionContext().getExecutionListener().log(2, JsonOutput.toJson(log), meta)
    }
}
