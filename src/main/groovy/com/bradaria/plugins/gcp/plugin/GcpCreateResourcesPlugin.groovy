/*
 * Defines a workflow step that creates a GCP compute instance from an existing disk. The static
 * DESCRIPTION declares the six configuration properties, and getDescription hands it to the
 * framework. At run time executeStep reads the configuration and obtains a GcpManager from
 * GcpPluginUtil.authenticationSettings. It then logs a JSON "Creating Instance" entry, calls
 * createResource, and logs a second entry with the elapsed seconds. If authentication or
 * createResource throws, the exception leaves the step and no completion entry is written.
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
 * The framework registers this step under the WorkflowStep service using PROVIDER_NAME as its
 * identifier, so changing that constant changes the provider name jobs refer to.
 */
@Plugin(service="WorkflowStep",name= GcpCreateResourcesPlugin.PROVIDER_NAME)
public class GcpCreateResourcesPlugin implements StepPlugin,Describable{
    public static final String PROVIDER_NAME = "Gcp-create-resource-step"
    public static final String PROVIDER_TITLE = "Gcp / Create / Resource"
    public static final String PROVIDER_DESCRIPTION = "Create resource from disk"

    /**
     * These keys are used both by the DESCRIPTION properties and by the configuration lookups in
     * executeStep, so a key renamed in one place must be renamed in the other.
     */
    public static final String PROJECT_ID="projectId"
    public static final String ZONE="zone"
    public static final String ACCESS_KEY="accessKey"

    public static final String INSTANCE_NAME = "instanceName"
    public static final String DISK_NAME = "diskName"
    public static final String MACHINE_TYPE = "machineType"

    /**
     * The group label passed to getRenderOpt decides which heading a property appears under. The
     * four-argument variant is used only for the access key property.
     */
    static final Map<String,Object> renderingOptionsAuthentication = GcpPluginUtil.getRenderOpt("Credentials",false)
    static final Map<String,Object> renderingOptionsAuthenticationStorage = GcpPluginUtil.getRenderOpt("Credentials",false,false,true)
    static final Map<String,Object> renderingOptionsConfig = GcpPluginUtil.getRenderOpt("VM Properties",false)
    static final Map<String,Object> renderingOptionsConnection = GcpPluginUtil.getRenderOpt("Connection",false)

    /**
     * Project ID, zone and access key are declared optional (required false). Zone offers
     * GcpPluginUtil.ZONES as suggestions while still accepting free text. Instance name, disk name
     * and machine type are required.
     */
    static Description DESCRIPTION = DescriptionBuilder.builder()
            .name(PROVIDER_NAME)
            .title(PROVIDER_TITLE)
            .description(PROVIDER_DESCRIPTION)
            .property(PropertyUtil.string(PROJECT_ID, "Project ID",
                    "GCP Project to chose. "+
                            "Leave blank to set it at project(project.gcp.projectID) or framework level(gcp.projectId)"
                    , false,null,null,null,renderingOptionsConnection))
            .property(PropertyUtil.freeSelect(ZONE, "Instance Zone",
                    "GCP Zone to chose. "+
                            "Leave blank to set it at project(project.gcp.region) or framework level(gcp.region)"
                    , false,null,GcpPluginUtil.ZONES,null,null,renderingOptionsConnection))
            .property(PropertyUtil.string(ACCESS_KEY, "Access Key",
                    "GCP Access Key to chose. "+
                            "Leave blank to set it at project(project.gcp.access_key_path) or framework level(gcp.access_key_path)."
                    , false,null,null,null,renderingOptionsAuthenticationStorage))
            .property(PropertyUtil.string(INSTANCE_NAME, "Instance Name","Enter name for new instance (must be lowercase letters, numbers, and hyphens)",true,null,null,null,renderingOptionsConfig))
            .property(PropertyUtil.string(DISK_NAME, "Disk Name","Enter name of disk name to base new instance off of",true,null,null,null,renderingOptionsConfig))
            .property(PropertyUtil.string(MACHINE_TYPE, "Machine Type","Enter machine type for new instance",true,null,null,null,renderingOptionsConfig))


            .build()

    public Description getDescription() {
        return DESCRIPTION
    }

    @Override
    void executeStep(PluginStepContext context, Map<String, Object> configuration) throws StepException {
        // Assigning to String coerces each configuration value, and a key that is absent yields
        // null.
        String instanceName = configuration.get(INSTANCE_NAME)
        String projectId = configuration.get(PROJECT_ID)
        String zone = configuration.get(ZONE)
        String diskName = configuration.get(DISK_NAME)
        String machineType = configuration.get(MACHINE_TYPE)
        // Authentication receives the whole configuration map, so project, zone and access key can
        // only take effect inside this call; they are not passed to createResource.
        GcpManager manager = GcpPluginUtil.authenticationSettings(configuration,context)

        // Every logged message is tagged with content-data-type application/json, matching the
        // JsonOutput payloads written below.
        Map meta = new HashMap()
        meta.put("content-data-type", "application/json")

        Date t1 = new Date()
        // The same list is used for both messages. It is cleared before the second add, so each
        // payload is a one-element JSON array of a date/info map.
        def log = new ArrayList()
        log.add([
                date:t1.format("yyyy/MM/dd HH:mm"),
                info:"Creating Instance"
        ])
        context.getExecutionContext().getExecutionListener().log(2, JsonOutput.toJson(log), meta)


        // Only the instance name, disk name and machine type are passed here; everything else
        // comes from the manager's own setup.
        manager.createResource(instanceName, diskName, machineType)

        Date t2 = new Date()
        log.clear()
        // In Groovy, / on the two long millisecond values yields a BigDecimal, so a 2500 ms run
        // reports 2.5 seconds rather than being truncated to 2.
        log.add([
                date:t2.format("yyyy/MM/dd HH:mm"),
                info:"Created Instance after  ${(t2.getTime()-t1.getTime())/1000} seconds"
        ])

        context.getExecutionContext().getExecutionListener().log(2, JsonOutput.toJson(log), meta)

    }
}
