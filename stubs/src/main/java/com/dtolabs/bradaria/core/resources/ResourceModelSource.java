/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.resources;

import com.dtolabs.bradaria.core.common.INodeSet;

/** A source of nodes for a project. */
public interface ResourceModelSource {
    INodeSet getNodes() throws ResourceModelSourceException;
}
