/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call.
 * Built from a map (keys actionType, username, userRoles, resourceType, resourceName, serverUUID, userAgent). */
package com.dtolabs.bradaria.core.audit;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AuditEvent {
    private final Date timestamp = new Date();
    private final Map<String, ?> data;

    public AuditEvent(Map<String, ?> data) {
        this.data = data;
    }

    private String get(String key) {
        Object value = data.get(key);
        return value == null ? null : value.toString();
    }

    public Date getTimestamp() { return timestamp; }

    public String getActionType() { return get("actionType"); }

    public UserInfo getUserInfo() { return get("username") == null ? null : new UserInfo(); }

    public ResourceInfo getResourceInfo() { return get("resourceType") == null ? null : new ResourceInfo(); }

    public RequestInfo getRequestInfo() { return get("serverUUID") == null ? null : new RequestInfo(); }

    public class UserInfo {
        public String getUsername() { return get("username"); }

        public List<String> getUserRoles() {
            String roles = get("userRoles");
            return roles == null ? List.of() : Arrays.asList(roles.split(","));
        }
    }

    public class ResourceInfo {
        public String getType() { return get("resourceType"); }

        public String getName() { return get("resourceName"); }
    }

    public class RequestInfo {
        public String getServerUUID() { return get("serverUUID"); }

        public String getUserAgent() { return get("userAgent"); }
    }
}
