/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.logging;

import com.dtolabs.bradaria.core.data.DataContext;
import com.dtolabs.bradaria.core.execution.workflow.SharedOutputContext;
import com.dtolabs.bradaria.plugins.PluginLogger;

/** What a log filter gets: the output context, the data context and a logger. */
public interface PluginLoggingContext extends PluginLogger {
    SharedOutputContext getOutputContext();
    DataContext getDataContext();
}
