/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.execution;

public interface StepExecutionItem {
    String getType();
    String getLabel();
}
