/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.plugins;

public class ServiceNameConstants {
    public static final String WorkflowStep = "WorkflowStep";
    public static final String WorkflowNodeStep = "WorkflowNodeStep";
    public static final String ResourceModelSource = "ResourceModelSource";
    public static final String LogFilter = "LogFilter";
    public static final String PluginGroup = "PluginGroup";
    public static final String Notification = "Notification";
    public static final String OptionValues = "OptionValues";
}
