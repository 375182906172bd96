/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.resources;

import com.dtolabs.bradaria.core.plugins.configuration.ConfigurationException;
import org.bradaria.app.spi.Services;

import java.util.Properties;

/** Makes a node source from its configuration; the services overload hands it the host's services. */
public interface ResourceModelSourceFactory {
    ResourceModelSource createResourceModelSource(Properties configuration) throws ConfigurationException;

    default ResourceModelSource createResourceModelSource(Services services, Properties configuration)
            throws ConfigurationException {
        return createResourceModelSource(configuration);
    }
}
