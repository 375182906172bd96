/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.data;

import java.util.LinkedHashMap;
import java.util.Map;

/** Data contexts by view (such as step 1, or step 1 on a node). */
public class MultiDataContext<K, D> {
    private final Map<K, D> data;

    public MultiDataContext(Map<K, D> data) {
        this.data = new LinkedHashMap<>(data);
    }

    public Map<K, D> getData() { return data; }
}
