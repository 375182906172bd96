/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.plugins.option;

public interface OptionValue {
    String getName();

    String getValue();
}
