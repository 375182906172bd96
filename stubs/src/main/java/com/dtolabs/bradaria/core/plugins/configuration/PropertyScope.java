/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.plugins.configuration;

/** Where a property value may come from: the instance configuration, the project or the framework. */
public enum PropertyScope {
    Unspecified, Instance, Project, Framework, InstanceOnly, ProjectOnly, FrameworkOnly;

    public boolean isInstanceLevel() {
        return this != Project && this != Framework && this != ProjectOnly && this != FrameworkOnly;
    }

    public boolean isProjectLevel() {
        return this == Unspecified || this == Instance || this == Project || this == ProjectOnly;
    }

    public boolean isFrameworkLevel() {
        return this == Unspecified || this == Instance || this == Project || this == Framework || this == FrameworkOnly;
    }
}
