/*
 * Reports a Bradaria node's health from Datadog's hosts API. Each call builds a Retrofit client for
 * the site URL and resolves the API and app keys, falling back to the plugin group's settings and
 * key storage. It then searches hosts by the node name. The host whose name matches exactly
 * supplies CPU, iowait and load info entries. When the agent option is on, it also supplies
 * per-agent check statuses. A failed agent check outranks a down host, and call failures, API
 * errors or no match yield an unknown result.
 */
package com.bradaria.plugins.datadog

import com.dtolabs.bradaria.core.common.INodeEntry
import com.dtolabs.bradaria.core.plugins.Plugin
import com.dtolabs.bradaria.core.storage.keys.KeyStorageTree
import com.dtolabs.bradaria.plugins.config.ConfiguredBy
import com.dtolabs.bradaria.plugins.config.Group
import com.dtolabs.bradaria.plugins.descriptions.Password
import com.dtolabs.bradaria.plugins.descriptions.PluginDescription
import com.dtolabs.bradaria.plugins.descriptions.PluginMetadata
import com.dtolabs.bradaria.plugins.descriptions.PluginProperty
import com.bradaria.plugins.datadog.model.DatadogHostsApi
import com.bradaria.plugins.datadog.model.HostList
import com.bradaria.rundeckpro.nodehealth.plugins.NodeHealthPlugin
import org.bradaria.app.spi.Services
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import retrofit2.Response
import retrofit2.Retrofit

@Plugin(service = "NodeHealth", name = DatadogHealthCheckPlugin.PROVIDER_NAME)
@PluginDescription(title = DatadogHealthCheckPlugin.PROVIDER_TITLE, description = DatadogHealthCheckPlugin.PROVIDER_DESCRIPTION)
@Group(value = DatadogPluginGroup.class)
@PluginMetadata(key="faicon", value="terminal")
class DatadogHealthCheckPlugin implements NodeHealthPlugin, ConfiguredBy<DatadogPluginGroup> {

    /**
     * Shared by all instances and also handed to DatadogUtil.makeRetroFit.
     */
    static Logger logger = LoggerFactory.getLogger(DatadogHealthCheckPlugin.class)

    /**
     * Group-level settings used as fallbacks whenever this plugin's own URL or key properties are
     * empty.
     */
    DatadogPluginGroup pluginGroup
    public static final String PROVIDER_NAME = 'datadog-health-check'
    public static final String PROVIDER_TITLE = "Datadog / HealthCheck Plugin"
    public static final String PROVIDER_DESCRIPTION = 'Check status of datadog hosts. The plugin check if the host is up.\n You can also invalidate a hosts if any of its apps are down (Enabling "Health Check Agent").'


    @PluginProperty(title = "Site URL", description = "The Datadog site URL you use to login, which will serve as your base API URL.",required = false)
    String ddClientApiUrl

    @Password
    @PluginProperty(description = "API Key", title="API Key",required = false)
    String ddClienteApiKey

    @Password
    @PluginProperty(description = "APP Key", title="APP Key",required = false)
    String ddClienteAppKey

    @PluginProperty(description = "Add health check per agent", title="Health Check Agent",required = false)
    Boolean healthCheckAgent = false


    NodeHealthPlugin.NodeHealth getNodeHealth(final String project, final INodeEntry node, final Services services) {
        Map data = new HashMap()
        data.put("filter", node.nodename)

        // A URL set on this plugin wins, and an empty or null one falls back to the group's URL.
        Retrofit retrofit = DatadogUtil.makeRetroFit(ddClientApiUrl ?: pluginGroup.apiUrl, logger)
        def client = retrofit.create(DatadogHostsApi)
        Response results = null

        KeyStorageTree keyStorage = services.getService(KeyStorageTree)

        // The group holds a key storage path, not the key itself. The resolved key is written back
        // into the field, so later calls on the same instance skip the storage read.
        if(!ddClienteApiKey && pluginGroup.api_key){
            ddClienteApiKey = new String(keyStorage.readPassword(pluginGroup.api_key))
        }

        if(!ddClienteAppKey && pluginGroup.app_key) {
            ddClienteAppKey = new String(keyStorage.readPassword(pluginGroup.app_key))
        }

        try {
            // The node name is sent as a search filter, so the exact name check further down picks
            // the actual host from the returned list.
            results = client.getHosts(ddClienteApiKey, ddClienteAppKey, data).execute()
        } catch (Exception e) {
            logger.error(e.message)

            // Transport or parsing exceptions give an unknown result rather than an unhealthy one.
            return NodeHealthPlugin.unknown("Error calling api", e)
        }

        // A non-success response carries an error body, and body() would be empty here, so this
        // must return before the host lookup.
        if (results.errorBody()) {
            logger.error(results.message())
            return NodeHealthPlugin.unknown("API returns an error:" + results.message(), null)
        }

        // Only a host whose name equals the node name exactly counts, and the first such match is
        // used.
        HostList host = results.body().hostList.find { hostEntry -> hostEntry.name == node.nodename }

        if(host){
            Map info = new HashMap()
            info.put("healthcheck.cpu",host.metrics.cpu.toString())
            info.put("healthcheck.iowait",host.metrics.iowait.toString())
            info.put("healthcheck.load",host.metrics.load.toString())

            List<Map> agentInfo = []
            // each agent check entry holds the name at 0, the host id at 2, the status at 3 and the message at 4
            if(healthCheckAgent && host.meta && host.meta.agentChecks) {
                host.meta.agentChecks.eachWithIndex { entry, int i ->
                    String agentName = entry[0]
                    String agentHostId = entry[2]
                    String agentStatus = entry[3]
                    def agentMsg = entry[4]

                    agentInfo.add([name: agentName,hostId: agentHostId,status: agentStatus, msg: agentMsg])
                }
            }

            // Agents with no name or no status are skipped. Any status other than ERROR is
            // recorded as OK. For example, checks ["disk",…,"OK"] and ["ntp",…,"ERROR","timeout"]
            // give healthcheck.agent.disk.status=OK and healthcheck.agent.ntp.status=ERROR, along
            // with agent.ntp.msg=timeout, and set agentFailed.
            Boolean agentFailed = false
            agentInfo.each { agent ->
                if(agent.name) {
                    if(agent.status) {
                        if (agent.status == "ERROR") {
                            info.put("healthcheck.agent." + agent.name + ".status", "ERROR")
                            agentFailed = true
                        } else {
                            info.put("healthcheck.agent." + agent.name + ".status", "OK")
                        }

                        // Messages are stored under agent.<name>.msg, and only when the message
                        // text is non-empty.
                        if(agent.msg && !agent.msg.toString().isEmpty()) {
                            info.put("agent." + agent.name + ".msg", agent.msg.toString())
                        }
                    }
                }
            }

            // The order decides precedence: a failed agent check is reported even when the host is
            // up, and a down host only when no agent failed.
            if(agentFailed) {
                return NodeHealthPlugin.unhealthy("Agent Check Failed", info)
            }else if(!host.up){
                return NodeHealthPlugin.unhealthy("Host is down",info)
            }else{
                return NodeHealthPlugin.healthy(info)
            }

        }
        // Reached when the search returned no host with exactly the node's name.
        return NodeHealthPlugin.unknown("Unknown", null)
    }

}
