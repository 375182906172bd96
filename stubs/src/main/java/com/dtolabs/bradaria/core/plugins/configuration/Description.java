/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.plugins.configuration;

import java.util.List;
import java.util.Map;

public interface Description {
    String getName();
    String getTitle();
    String getDescription();
    List<Property> getProperties();
    Map<String, String> getPropertiesMapping();
    Map<String, String> getFwkPropertiesMapping();
    Map<String, String> getMetadata();
}
