/*
 * Declares the "GCP" plugin group, a set of optional credential, project and zone settings shared
 * by plugins that implement ConfiguredBy<GcpPluginGroup>, such as the GKE node source and the SQL
 * restart step. It holds no logic: the framework fills the annotated fields and hands this
 * instance to each member plugin through its pluginGroup property. Each property is optional, so a
 * member plugin can receive a group whose fields are all null and must fall back to its own
 * configuration.
 */
package com.bradaria.plugins.gcp

import com.dtolabs.bradaria.core.plugins.Plugin
import com.dtolabs.bradaria.core.plugins.configuration.PropertyScope
import com.dtolabs.bradaria.core.plugins.configuration.StringRenderingConstants
import com.dtolabs.bradaria.plugins.ServiceNameConstants
import com.dtolabs.bradaria.plugins.config.PluginGroup
import com.dtolabs.bradaria.plugins.descriptions.PluginDescription
import com.dtolabs.bradaria.plugins.descriptions.PluginProperty
import com.dtolabs.bradaria.plugins.descriptions.RenderingOption
import com.dtolabs.bradaria.plugins.descriptions.RenderingOptions
import com.dtolabs.bradaria.plugins.descriptions.SelectValues

@Plugin(name = 'GCP', service = ServiceNameConstants.PluginGroup)
@PluginDescription(title = 'GCP', description = 'Plugin credential and configuration properties for GCP')
class GcpPluginGroup implements PluginGroup {
    /**
     * Instance scope ties the value to the configured group instance instead of a framework-wide
     * or project-wide setting.
     */
    @PluginProperty(
            title = 'Key File',
            description = 'GCP Secret Key to be used by GCP plugins.',
            required = false,
            scope = PropertyScope.Instance
    )
    /**
     * As in the GKE factory, the picker is rooted at "keys", so this field stores a Key Storage
     * path that member plugins must resolve themselves.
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
            title = 'Project ID',
            description = 'GCP Project ID to be used by GCP plugins.',
            required = false,
            scope = PropertyScope.Instance
    )
    /**
     * A plain string with no validation; an empty or null value is passed to member plugins as is.
     */
    String projectId

    @PluginProperty(
            title = 'Zone',
            description = 'GCP zone to be used by GCP plugins.',
            required = false,
            scope = PropertyScope.Instance
    )
    /**
     * The choices are a fixed list of individual zones, with no bare regions and no `-` wildcard,
     * unlike the GKE factory's "zones" property. A zone outside this list cannot be picked here
     * and would have to be set on the member plugin instead.
     */
    @SelectValues(values = ['asia-east1-a', 'asia-east1-b', 'asia-east1-c', 'asia-east2-a', 'asia-east2-b', 'asia-east2-c', 'asia-northeast1-a', 'asia-northeast1-b', 'asia-northeast1-c', 'asia-northeast2-a', 'asia-northeast2-b', 'asia-northeast2-c', 'asia-northeast3-a', 'asia-northeast3-b', 'asia-northeast3-c', 'asia-south1-a', 'asia-south1-b', 'asia-south1-c', 'asia-southeast1-a', 'asia-southeast1-b', 'asia-southeast1-c', 'asia-southeast2-a', 'asia-southeast2-b', 'asia-southeast2-c', 'australia-southeast1-a', 'australia-southeast1-b', 'australia-southeast1-c', 'europe-central2-a', 'europe-central2-b', 'europe-central2-c', 'europe-north1-a', 'europe-north1-b', 'europe-north1-c', 'europe-west1-b', 'europe-west1-c', 'europe-west1-d', 'europe-west2-a', 'europe-west2-b', 'europe-west2-c', 'europe-west3-a', 'europe-west3-b', 'europe-west3-c', 'europe-west4-a', 'europe-west4-b', 'europe-west4-c', 'europe-west6-a', 'europe-west6-b', 'europe-west6-c', 'northamerica-northeast1-a', 'northamerica-northeast1-b', 'northamerica-northeast1-c', 'southamerica-east1-a', 'southamerica-east1-b', 'southamerica-east1-c', 'us-central1-a', 'us-central1-b', 'us-central1-c', 'us-central1-f', 'us-east1-b', 'us-east1-c', 'us-east1-d', 'us-east4-a', 'us-east4-b', 'us-east4-c', 'us-west1-a', 'us-west1-b', 'us-west1-c', 'us-west2-a', 'us-west2-b', 'us-west2-c', 'us-west3-a', 'us-west3-b', 'us-west3-c', 'us-west4-a', 'us-west4-b', 'us-west4-c'])
    String zone
}
