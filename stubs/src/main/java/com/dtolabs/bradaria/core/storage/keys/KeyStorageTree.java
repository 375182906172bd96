/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.storage.keys;

import com.dtolabs.bradaria.core.storage.StorageTree;

public interface KeyStorageTree extends StorageTree {
    byte[] readPassword(String path);
}
