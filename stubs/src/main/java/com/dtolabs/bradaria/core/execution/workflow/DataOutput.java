/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.execution.workflow;

import java.util.LinkedHashMap;
import java.util.Map;

/** Keeps the output data that plug-ins publish, group by group. */
public class DataOutput implements SharedOutputContext {
    private final Map<String, Map<String, String>> data = new LinkedHashMap<>();

    public void addOutput(String group, String key, String value) {
        data.computeIfAbsent(group, g -> new LinkedHashMap<>()).put(key, value);
    }

    public void addOutput(String group, Map<String, String> values) {
        for (Map.Entry<String, String> entry : values.entrySet()) {
            addOutput(group, entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
        }
    }

    public Map<String, Map<String, String>> getData() { return data; }
}
