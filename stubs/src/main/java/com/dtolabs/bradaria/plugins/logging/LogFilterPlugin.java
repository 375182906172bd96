/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.plugins.logging;

import com.dtolabs.bradaria.core.execution.StatusResult;
import com.dtolabs.bradaria.core.logging.LogEventControl;
import com.dtolabs.bradaria.core.logging.PluginLoggingContext;

public interface LogFilterPlugin {
    default void init(PluginLoggingContext context) {
    }

    void handleEvent(PluginLoggingContext context, LogEventControl event);

    default void complete(PluginLoggingContext context) {
    }

    /** Called by the host at the end of the step with the step's result. */
    default void complete(PluginLoggingContext context, StatusResult result) {
        complete(context);
    }
}
