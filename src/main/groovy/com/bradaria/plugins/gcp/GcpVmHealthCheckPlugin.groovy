/*
 * Reports the health of a GCP virtual machine node by reading the node's instanceName attribute
 * and asking a GcpManager for that instance's state. Project ID, key path and zone each come from
 * this plugin's own property first and fall back to the shared plugin group value. If a setting is
 * missing in both places, an exception is thrown before key storage or GCP is touched. The
 * returned state is compared case-insensitively with 'running' to choose healthy or unhealthy. A
 * node without instanceName is reported as unknown instead of failing.
 */
package com.bradaria.plugins.gcp

import com.dtolabs.bradaria.core.common.INodeEntry
import com.dtolabs.bradaria.core.plugins.Plugin
import com.dtolabs.bradaria.core.storage.keys.KeyStorageTree
import com.dtolabs.bradaria.plugins.config.ConfiguredBy
import com.dtolabs.bradaria.plugins.config.Group
import com.dtolabs.bradaria.plugins.descriptions.PluginDescription
import com.dtolabs.bradaria.plugins.descriptions.PluginMetadata
import com.dtolabs.bradaria.plugins.descriptions.PluginProperty
import com.dtolabs.bradaria.plugins.descriptions.RenderingOption
import com.dtolabs.bradaria.plugins.descriptions.RenderingOptions
import com.bradaria.plugins.gcp.gcp.GcpManager
import com.bradaria.plugins.gcp.util.GcpPluginUtil
import com.bradaria.rundeckpro.nodehealth.plugins.NodeHealthPlugin
import org.bradaria.app.spi.Services
import org.slf4j.Logger
import org.slf4j.LoggerFactory

@Plugin(service = "NodeHealth", name = GcpVmHealthCheckPlugin.PROVIDER_NAME)
@PluginDescription(title = GcpVmHealthCheckPlugin.PROVIDER_TITLE, description = GcpVmHealthCheckPlugin.PROVIDER_DESCRIPTION)
@PluginMetadata(key = 'faicon', value = 'terminal')
@Group(GcpPluginGroup)
class GcpVmHealthCheckPlugin implements NodeHealthPlugin, ConfiguredBy<GcpPluginGroup>{
    static Logger logger = LoggerFactory.getLogger(GcpVmHealthCheckPlugin)
    public static final String PROVIDER_NAME = "gcp-vm-health-check"
    public static final String PROVIDER_TITLE = "GCP VM HealthCheck Plugin"
    public static final String PROVIDER_DESCRIPTION = "Check status of Instance. If the instance is running it will be considered healthy"
    /**
     * Compared against the lowercased state, so 'RUNNING' or 'Running' both count as healthy.
     */
    public static final String RUNNING_STATE_NAME = 'running'

    /**
     * Shared group settings used as the fallback for each of the three properties below; it is
     * only dereferenced when the matching property is blank.
     */
    GcpPluginGroup pluginGroup

    @PluginProperty(title = "Project ID",description = "The GCP Project ID",required = false)
    @RenderingOptions([
            @RenderingOption(key = "groupName", value = "Authentication"),
    ])
    String projectId

    @PluginProperty(title = "Service Account Key Path",description = "Path to Service Account Key from storage",required = false)
    @RenderingOptions([
            @RenderingOption(key = "selectionAccessor", value = "STORAGE_PATH"),
            @RenderingOption(key = "storage-path-root", value = "keys"),
            @RenderingOption(key = "storage-file-meta-filter", value = "Bradaria-key-type=private"),
            @RenderingOption(key = "groupName", value = "Authentication"),
    ])
    /**
     * Handed on as the accessKey entry; the rendering options limit selection to private keys
     * under the keys storage root.
     */
    String keyPath

    @PluginProperty(title = "Zone",description = "The GCP Zone",required = false)
    @RenderingOptions([
            @RenderingOption(key = "groupName", value = "Authentication")
    ])
    String zone

    @Override
    NodeHealthPlugin.NodeHealth getNodeHealth(String project ,INodeEntry node, Services services) {
        String instanceName = node.attributes.get('instanceName')
        String errorMsgBase = "Error fetching VM node health: "
        // Without an instance name no VM can be queried, so the node is reported as unknown
        // instead of raising an error.
        if(!instanceName) return NodeHealthPlugin.unknown("node doesn't have instanceName attribute", null)
        // Groovy truth treats both null and empty strings as missing, so a blank property defers
        // to the group value.
        if(!this.projectId && ! pluginGroup.projectId )
            throw new IllegalArgumentException(errorMsgBase+ "Project ID not provided")
        if(!this.keyPath && ! pluginGroup.secretKey)
            throw new IllegalArgumentException(errorMsgBase+"Path to Service Account Key not provided")
        if(!this.zone && ! pluginGroup.zone)
            throw new IllegalArgumentException(errorMsgBase+"GCP Zone not provided")

        KeyStorageTree keyStorage = services.getService(KeyStorageTree)
        // Elvis takes the plugin property when non-empty, else the group value; e.g. a blank zone
        // with group zone 'us-east1-b' yields zone 'us-east1-b'.
        def configuration = [projectId:this.projectId?:pluginGroup.projectId,
                             accessKey:this.keyPath?:pluginGroup.secretKey,
                             zone:this.zone?:pluginGroup.zone]

        GcpManager manager = GcpPluginUtil.healthCheckAuthSettings(configuration, keyStorage)

        String state = manager.performInstanceHealthCheck(instanceName)
        String stateDesc = "GCP state: " + state

        // Any other state string, such as a stopped or terminated instance, falls through to
        // unhealthy with the raw state in the message.
        if(state.toLowerCase() == RUNNING_STATE_NAME)
            return NodeHealthPlugin.healthy(stateDesc)

        return NodeHealthPlugin.unhealthy(stateDesc)
    }
}
