/*
 * Registers a node source plugin that lists GKE clusters, declaring its configuration form through
 * annotated fields and handing all discovery work to GcpGkeResourceModel. The framework
 * instantiates the factory, supplies the shared GcpPluginGroup through the ConfiguredBy contract,
 * and then asks for a model source. The services-aware overload passes the raw configuration
 * Properties, the Services handle and the plugin group straight into a new model. The annotated
 * fields are never read by the factory itself; their values reach the model only as entries in
 * that Properties object.
 */
package com.bradaria.plugins.gcp

import com.dtolabs.bradaria.core.plugins.Plugin
import com.dtolabs.bradaria.core.plugins.configuration.ConfigurationException
import com.dtolabs.bradaria.core.plugins.configuration.StringRenderingConstants
import com.dtolabs.bradaria.core.resources.ResourceModelSource
import com.dtolabs.bradaria.core.resources.ResourceModelSourceFactory
import com.dtolabs.bradaria.plugins.ServiceNameConstants
import com.dtolabs.bradaria.plugins.config.ConfiguredBy
import com.dtolabs.bradaria.plugins.config.Group
import com.dtolabs.bradaria.plugins.descriptions.PluginDescription
import com.dtolabs.bradaria.plugins.descriptions.PluginProperty
import com.dtolabs.bradaria.plugins.descriptions.RenderingOption
import com.dtolabs.bradaria.plugins.descriptions.RenderingOptions
import org.bradaria.app.spi.Services

@Plugin(name = GcpGkeResourceModelFactory.PLUGIN_NAME, service = ServiceNameConstants.ResourceModelSource)
@PluginDescription(title = GcpGkeResourceModelFactory.PLUGIN_TITLE, description = GcpGkeResourceModelFactory.PLUGIN_DESCRIPTION)
@Group(value = GcpPluginGroup)
class GcpGkeResourceModelFactory implements ResourceModelSourceFactory, ConfiguredBy<GcpPluginGroup> {
    /**
     * These constants double as the annotation property names, so they are also the keys under
     * which values appear in the configuration Properties handed to the model.
     */
    public static final String PLUGIN_NAME="gcp-gke-clusters"
    public static final String PLUGIN_TITLE="GCP Kubernetes Engine Clusters"
    public static final String PLUGIN_DESCRIPTION="Node Source plugin for GCP Kubernetes Engine (GKE) Clusters."
    public static final String SECRET_KEY="secretKey"
    /**
     * The key is plural even though the form title reads "Region or Zone"; anything reading the
     * configuration must use "zones".
     */
    public static final String PROJECT_ZONE="zones"
    public static final String PROJECT_ID="projectId"
    public static final String USE_POD_SERVICE_ACCOUNT="usePodServiceAccount"

    GcpPluginGroup pluginGroup

    @PluginProperty(
            name = PROJECT_ID,
            title = 'Project ID',
            description = 'The GCP Project ID to use for the GKE cluster.'
    )
    String projectId

    @PluginProperty(
            name = PROJECT_ZONE,
            title = 'Region or Zone',
            description = 'The GCP region or zone of the GKE clusters.\n Can use `-` for all regions or zones.'
    )
    /**
     * The `-` wildcard from the description is not interpreted here; the string is forwarded
     * unchanged inside the configuration.
     */
    String zones

    @PluginProperty(
            name = SECRET_KEY,
            title = 'Access Key Path',
            description = 'The Key Storage path for the GCP Access Key.'
    )
    /**
     * These options make the form offer a Key Storage path picker rooted at "keys", so the stored
     * value is a storage path, not the key material.
     */
    @RenderingOptions([
        @RenderingOption(
            key = StringRenderingConstants.SELECTION_ACCESSOR_KEY,
            value = "STORAGE_PATH"
        ),
        @RenderingOption(
            key = StringRenderingConstants.STORAGE_PATH_ROOT_KEY,
            value = "keys"
        )
    ])
    String secretKey

    @PluginProperty(
        defaultValue = "false",
        name = USE_POD_SERVICE_ACCOUNT,
        title = 'Use Pod Service Account for Node Steps',
        description = "Choose whether to authenticate with the Pod Service Account for Job steps that target these clusters.\n Set to `True` if Runbook Automation or a Runner is executing within the targeted cluster. When set to `false`, Runbook Automation will authenticate using GCP API's."
    )
    /**
     * Declared as a primitive boolean with defaultValue "false", so an untouched form yields false
     * rather than null.
     */
    boolean usePodServiceAccount

    @Override
    ResourceModelSource createResourceModelSource(Properties configuration) throws ConfigurationException {
        return null
    }

    @Override
    ResourceModelSource createResourceModelSource(Services services, Properties configuration) throws ConfigurationException {
        // A new model is built on every call and nothing is cached on the factory, so each refresh
        // starts from the configuration supplied at that moment.
        return new GcpGkeResourceModel(configuration, services, pluginGroup)
    }
}
