/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.plugins.notification;

import java.util.Map;

public interface NotificationPlugin {
    boolean postNotification(String trigger, Map executionData, Map config);
}
