/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.plugins.configuration;

import org.bradaria.app.spi.Services;

import java.util.Map;

/** A plug-in that offers select values computed at run time, by property name. */
public interface DynamicProperties {
    Map<String, Object> dynamicProperties(Map<String, Object> projectAndFrameworkValues, Services services);
}
