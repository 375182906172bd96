/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.common;

import com.dtolabs.bradaria.core.execution.service.ExecutionService;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/** The server's framework: its properties, the project properties and the local node's name. */
public class Framework {
    private final Properties properties;
    private final Map<String, Properties> projectProperties = new LinkedHashMap<>();
    private final ExecutionService executionService = new ExecutionService();

    public Framework(Properties properties) {
        this.properties = properties;
    }

    public Properties getProperties() { return properties; }

    public String getProperty(String name) { return properties.getProperty(name); }

    public boolean hasProperty(String name) { return properties.containsKey(name); }

    public Properties getProjectProperties(String project) {
        return projectProperties.computeIfAbsent(project, p -> new Properties());
    }

    public String getProjectProperty(String project, String name) {
        return getProjectProperties(project).getProperty(name);
    }

    public String getFrameworkNodeName() {
        return properties.getProperty("framework.server.name", "localhost");
    }

    public boolean isLocalNode(INodeEntry node) {
        return node != null && getFrameworkNodeName().equals(node.getNodename());
    }

    public ExecutionService getExecutionService() { return executionService; }
}
