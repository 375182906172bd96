/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.plugins.configuration;

import org.bradaria.app.spi.Services;

public interface AcceptsServices {
    void setServices(Services services);
}
