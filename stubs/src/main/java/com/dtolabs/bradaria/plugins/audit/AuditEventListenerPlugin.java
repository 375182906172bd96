/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.plugins.audit;

import com.dtolabs.bradaria.core.audit.AuditEvent;

public interface AuditEventListenerPlugin {
    void onEvent(AuditEvent event);
}
