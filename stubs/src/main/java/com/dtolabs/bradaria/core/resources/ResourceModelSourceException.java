/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.resources;

public class ResourceModelSourceException extends Exception {
    public ResourceModelSourceException(String message) {
        super(message);
    }

    public ResourceModelSourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
