/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package org.bradaria.storage.api;

public class PathUtil {
    /** The path without leading, trailing or doubled slashes. */
    public static Path asPath(String path) {
        final String clean = path == null ? "" : path.replaceAll("/+", "/").replaceAll("^/|/$", "");
        return new Path() {
            public String getPath() { return clean; }
            public String toString() { return clean; }
        };
    }
}
