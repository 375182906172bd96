/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.common;

import java.util.Map;
import java.util.Set;

public interface INodeEntry {
    String getNodename();
    String getHostname();
    String getUsername();
    String getOsFamily();
    String getOsName();
    String getDescription();
    Set<String> getTags();
    Map<String, String> getAttributes();
}
