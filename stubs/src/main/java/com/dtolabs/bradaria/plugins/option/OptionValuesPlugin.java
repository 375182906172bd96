/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.plugins.option;

import java.util.List;
import java.util.Map;

public interface OptionValuesPlugin {
    List<OptionValue> getOptionValues(Map config);
}
