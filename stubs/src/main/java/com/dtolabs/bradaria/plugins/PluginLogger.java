/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.plugins;

import java.util.Map;

/** Log levels: 0 error, 1 warn, 2 normal, 3 info, 4 debug. */
public interface PluginLogger {
    void log(int level, String message);

    void log(int level, String message, Map eventMeta);
}
