/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package org.bradaria.storage.api;

public interface Resource<T> {
    Path getPath();
    T getContents();
}
