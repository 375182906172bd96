/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.plugins.config;

/** A plug-in configured by a plug-in group: the host hands it the configured group. */
public interface ConfiguredBy<T extends PluginGroup> {
    void setPluginGroup(T pluginGroup);
}
