/*
 * The settings the PagerDuty plug-ins share: the REST API key, given as the key itself or as a key
 * storage path (keys/...) that holds it, and the REST API URL (unset: PagerDuty's own).
 */
package com.bradaria.plugins.pagerduty

import com.dtolabs.bradaria.core.plugins.Plugin
import com.dtolabs.bradaria.plugins.config.PluginGroup
import com.dtolabs.bradaria.plugins.descriptions.PluginDescription
import com.dtolabs.bradaria.plugins.descriptions.PluginProperty

@Plugin(name = "PagerDuty", service = "PluginGroup")
@PluginDescription(title = "PagerDuty", description = "Plugin credential and configuration properties for PagerDuty")
class PagerdutyPluginGroup implements PluginGroup {
    @PluginProperty(title = 'API Key', description = 'PagerDuty REST API key, or a key storage path (keys/...) holding it', required = true)
    String apiKey

    @PluginProperty(title = 'API URL', description = 'PagerDuty REST API base URL; unset means https://api.pagerduty.com/', required = false)
    String apiUrl
}
