/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.storage;

import org.bradaria.storage.api.Resource;

public interface StorageTree {
    boolean hasResource(String path);
    Resource<ResourceMeta> getResource(String path);
}
