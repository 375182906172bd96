/*
 * Shared Sensu settings that Bradaria stores once and injects into plugins declaring ConfiguredBy
 * this group, such as the event node step. The two instance-scoped fields hold the API key and the
 * API URL. SensuUtil reads them from the injected group when it resolves connection parameters,
 * alongside the step's own configuration.
 */
package com.bradaria.plugins.sensu

import com.dtolabs.bradaria.core.plugins.Plugin
import com.dtolabs.bradaria.core.plugins.configuration.PropertyScope
import com.dtolabs.bradaria.plugins.config.PluginGroup
import com.dtolabs.bradaria.plugins.descriptions.PluginDescription
import com.dtolabs.bradaria.plugins.descriptions.PluginProperty
import com.dtolabs.bradaria.plugins.descriptions.RenderingOption
import com.dtolabs.bradaria.plugins.descriptions.RenderingOptions

@Plugin(name="Sensu", service="PluginGroup")
@PluginDescription(title="Sensu", description="Plugin credential and configuration properties for Sensu")
class SensuPluginGroup implements PluginGroup{

    /**
     * The rendering options make the form pick a Key Storage path under keys, limited to entries
     * marked as passwords, so the stored value is a path to the key.
     */
    @PluginProperty(
            title = "API Key",
            description = "Sensu API Key to be used by Sensu plugins.",
            required = false,
            scope = PropertyScope.Instance
    )
    @RenderingOptions(
            [
                    @RenderingOption(
                            key = "selectionAccessor",
                            value = "STORAGE_PATH"
                    ),
                    @RenderingOption(
                            key = "storage-path-root",
                            value = "keys"
                    ),
                    @RenderingOption(
                            key = "storage-file-meta-filter",
                            value = "Bradaria-data-type=password"
                    )
            ]
    )
    String apiKey

    @PluginProperty(
            title = "API URL",
            description = "Sensu API URL to be used by Sensu plugins.",
            required = false,
            scope = PropertyScope.Instance
    )
    /**
     * Optional here; when left empty, connection resolution has to find the URL from step, project
     * or framework settings instead.
     */
    String apiUrl
}
