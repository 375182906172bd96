/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.execution.workflow;

import java.util.Map;

/** Where a plug-in publishes output data, by group and key. */
public interface OutputContext {
    void addOutput(String group, String key, String value);
    void addOutput(String group, Map<String, String> data);

    /** Adds several groups at once: group name to its key/value map. */
    default void addOutput(Map<String, Map<String, String>> data) {
        data.forEach(this::addOutput);
    }
}
