/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.logging;

import java.util.Date;
import java.util.Map;

public interface LogEvent {
    LogLevel getLoglevel();
    Date getDatetime();
    String getMessage();
    String getEventType();
    Map<String, String> getMetadata();
}
