/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.execution;

import com.dtolabs.bradaria.plugins.PluginLogger;

public interface ExecutionLogger extends PluginLogger, ExecutionListener {
}
