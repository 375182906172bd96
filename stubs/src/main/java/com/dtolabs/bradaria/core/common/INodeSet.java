/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.common;

import java.util.Collection;
import java.util.Set;

public interface INodeSet extends Iterable<INodeEntry> {
    Collection<INodeEntry> getNodes();
    INodeEntry getNode(String name);
    Set<String> getNodeNames();
}
