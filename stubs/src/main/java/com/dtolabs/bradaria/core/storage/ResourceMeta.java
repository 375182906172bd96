/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.storage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public interface ResourceMeta {
    InputStream getInputStream();
    Map<String, String> getMeta();

    /** Copies the content to the stream. */
    default long writeContent(OutputStream out) throws IOException {
        try (InputStream in = getInputStream()) {
            return in.transferTo(out);
        }
    }
}
