/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.plugins.config;

/** Marks a plug-in group: a provider whose properties the grouped plug-ins share. */
public interface PluginGroup {
}
