/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.storage;

import java.io.InputStream;
import java.util.Map;

public interface ResourceMeta {
    InputStream getInputStream();
    Map<String, String> getMeta();
}
