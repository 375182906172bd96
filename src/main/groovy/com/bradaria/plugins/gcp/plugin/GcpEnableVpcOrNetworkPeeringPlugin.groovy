/*
 * Defines a workflow step that creates a VPC network peering connection in GCP. The static
 * DESCRIPTION holds three optional connection settings and three required peering settings, and
 * getDescription returns it to the framework. executeStep builds an authenticated GcpManager from
 * the configuration and writes a "Creating Peer Connection" JSON log entry. It then calls
 * enableNetworkPeering with the VPC name, peer URL and connection name, and finally logs how many
 * seconds that took. An exception from authentication or from the peering call ends the step
 * before the second entry is logged.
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
 * PROVIDER_NAME is the identifier under which the WorkflowStep service registers this plugin.
 */
@Plugin(service="WorkflowStep",name= GcpEnableVpcOrNetworkPeeringPlugin.PROVIDER_NAME)
public class GcpEnableVpcOrNetworkPeeringPlugin implements StepPlugin,Describable{
    public static final String PROVIDER_NAME = "Gcp-enable-vpc-network-peering-step"
    public static final String PROVIDER_TITLE = "Gcp / Enable / VPC / Network / Peering"
    public static final String PROVIDER_DESCRIPTION = "Enable network peering for gcp vpc."

    /**
     * These keys are shared by the property declarations and by the executeStep lookups, so they
     * must be changed together.
     */
    public static final String PROJECT_ID="projectId"
    public static final String ZONE="zone"
    public static final String ACCESS_KEY="accessKey"

    public static final String PEER_NETWORK = "peerNetwork"
    public static final String NETWORK = "network"
    public static final String CONNECTION_NAME = "connectionName"

    /**
     * The label given to getRenderOpt selects the group heading a property is shown under; the
     * four-argument form is applied only to the access key.
     */
    static final Map<String,Object> renderingOptionsAuthentication = GcpPluginUtil.getRenderOpt("Credentials",false)
    static final Map<String,Object> renderingOptionsAuthenticationStorage = GcpPluginUtil.getRenderOpt("Credentials",false,false,true)
    static final Map<String,Object> renderingOptionsConfig = GcpPluginUtil.getRenderOpt("VM Properties",false)
    static final Map<String,Object> renderingOptionsConnection = GcpPluginUtil.getRenderOpt("Connection",false)

    /**
     * Unlike zone, which uses the Connection group, the project ID property uses
     * renderingOptionsConfig and so is shown under VM Properties. Network, peer network and
     * connection name are marked required, while the first three properties are optional.
     */
    static Description DESCRIPTION = DescriptionBuilder.builder()
            .name(PROVIDER_NAME)
            .title(PROVIDER_TITLE)
            .description(PROVIDER_DESCRIPTION)
            .property(PropertyUtil.string(PROJECT_ID, "Project ID",
                    "GCP Project to chose. "+
                            "Leave blank to set it at project(project.gcp.projectID) or framework level(gcp.projectId)"
                    , false,null,null,null,renderingOptionsConfig))
            .property(PropertyUtil.freeSelect(ZONE, "Instance Zone",
                    "GCP Zone to chose. "+
                            "Leave blank to set it at project(project.gcp.region) or framework level(gcp.region)"
                    , false,null,GcpPluginUtil.ZONES,null,null,renderingOptionsConnection))
            .property(PropertyUtil.string(ACCESS_KEY, "Access Key",
                    "GCP Access Key to chose. "+
                            "Leave blank to set it at project(project.gcp.access_key_path) or framework level(gcp.access_key_path)."
                    , false,null,null,null,renderingOptionsAuthenticationStorage))
            .property(PropertyUtil.string(NETWORK, "VPC Name","Name of VPC.",true,null,null,null,renderingOptionsConfig))
            .property(PropertyUtil.string(PEER_NETWORK, "Peer VPC URL","The URL of the peer network.",true,null,null,null,renderingOptionsConfig))
            .property(PropertyUtil.string(CONNECTION_NAME, "Connection Name","Name of peering connection.",true,null,null,null,renderingOptionsConfig))


            .build()

    public Description getDescription() {
        return DESCRIPTION
    }

    @Override
    void executeStep(PluginStepContext context, Map<String, Object> configuration) throws StepException {
        // Only the three peering values are read here; a missing key gives a null String.
        String network = configuration.get(NETWORK)
        String peerNetwork = configuration.get(PEER_NETWORK)
        String connectionName = configuration.get(CONNECTION_NAME)
        // The complete configuration map goes to authentication, so project, zone and access key
        // act only through the manager returned here.
        GcpManager manager = GcpPluginUtil.authenticationSettings(configuration,context)

        // The metadata declares every message below as JSON, matching the JsonOutput strings
        // passed to the listener.
        Map meta = new HashMap()
        meta.put("content-data-type", "application/json")

        Date t1 = new Date()
        // One list serves both messages; clearing it before the second add keeps each logged
        // payload a single-entry JSON array.
        def log = new ArrayList()
        log.add([
                date:t1.format("yyyy/MM/dd HH:mm"),
                info:"Creating Peer Connection"
        ])
        context.getExecutionContext().getExecutionListener().log(2, JsonOutput.toJson(log), meta)


        // The network is passed as a name and the peer network as a URL, as the property
        // descriptions ask users to enter them.
        manager.enableNetworkPeering(network, peerNetwork, connectionName)

        Date t2 = new Date()
        log.clear()
        // Dividing the millisecond difference with / gives a Groovy BigDecimal, so 1500 ms is
        // reported as 1.5 seconds instead of 1.
        log.add([
                date:t2.format("yyyy/MM/dd HH:mm"),
                info:"Created Peer Connection after  ${(t2.getTime()-t1.getTime())/1000} seconds"
        ])

        context.getExecutionContext().getExecutionListener().log(2, JsonOutput.toJson(log), meta)

    }
}
