package com.bradaria.plugins.servicenow;

import com.dtolabs.bradaria.core.plugins.Plugin;
import com.dtolabs.bradaria.core.plugins.configuration.PropertyScope;
import com.dtolabs.bradaria.plugins.config.PluginGroup;
import com.dtolabs.bradaria.plugins.descriptions.PluginDescription;
import com.dtolabs.bradaria.plugins.descriptions.PluginProperty;

/**
 * Connection properties shared by the ServiceNow plug-ins: the server URL, the user name and the
 * key storage path of the password. A blank plug-in property falls back to these.
 */
@Plugin(name = "ServiceNow", service = "PluginGroup")
@PluginDescription(title = "ServiceNow", description = "Plugin credential and configuration properties for ServiceNow")
public class ServiceNowPluginGroup implements PluginGroup {

    @PluginProperty(name = "url", title = "Server URL", description = "ServiceNow server URL", scope = PropertyScope.Project)
    public String url;

    @PluginProperty(name = "login", title = "User name", description = "ServiceNow user name", scope = PropertyScope.Project)
    public String login;

    @PluginProperty(name = "password-key-storage-path", title = "Password Key Storage Path", description = "Key containing the password", scope = PropertyScope.Project)
    public String passwordKeyStoragePath;
}
