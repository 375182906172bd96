/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.execution;

import java.util.Date;
import java.util.Map;

public interface ExecutionReference {
    Date getDateStarted();
    Map<String, String> getMetadata();
}
