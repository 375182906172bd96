/*
 * Shared Datadog settings that Bradaria stores once and injects into the plugins configured by this
 * group: the site URL and the key storage paths of the API and application keys. The plugins fall
 * back to these when their own settings are empty.
 */
package com.bradaria.plugins.datadog

import com.dtolabs.bradaria.core.plugins.Plugin
import com.dtolabs.bradaria.core.plugins.configuration.PropertyScope
import com.dtolabs.bradaria.plugins.config.PluginGroup
import com.dtolabs.bradaria.plugins.descriptions.PluginDescription
import com.dtolabs.bradaria.plugins.descriptions.PluginProperty
import com.dtolabs.bradaria.plugins.descriptions.RenderingOption
import com.dtolabs.bradaria.plugins.descriptions.RenderingOptions

@Plugin(name = "Datadog", service = "PluginGroup")
@PluginDescription(title = "Datadog", description = "Plugin credential and configuration properties for Datadog")
class DatadogPluginGroup implements PluginGroup {

    @PluginProperty(title = "Site URL", description = "The Datadog site URL, which serves as the base API URL.",
            required = false, scope = PropertyScope.Instance)
    String apiUrl

    @PluginProperty(title = "API Key", description = "Key storage path of the Datadog API key.",
            required = false, scope = PropertyScope.Instance)
    @RenderingOptions([
            @RenderingOption(key = "selectionAccessor", value = "STORAGE_PATH"),
            @RenderingOption(key = "storage-path-root", value = "keys"),
            @RenderingOption(key = "storage-file-meta-filter", value = "Bradaria-data-type=password")
    ])
    String api_key

    @PluginProperty(title = "APP Key", description = "Key storage path of the Datadog application key.",
            required = false, scope = PropertyScope.Instance)
    @RenderingOptions([
            @RenderingOption(key = "selectionAccessor", value = "STORAGE_PATH"),
            @RenderingOption(key = "storage-path-root", value = "keys"),
            @RenderingOption(key = "storage-file-meta-filter", value = "Bradaria-data-type=password")
    ])
    String app_key
}
