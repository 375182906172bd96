/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.common;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Nodes by name, in the order they were put in. */
public class NodeSetImpl implements INodeSet {
    private final Map<String, INodeEntry> nodes = new LinkedHashMap<>();

    public NodeSetImpl() {
    }

    public NodeSetImpl(Map<String, INodeEntry> nodes) {
        this.nodes.putAll(nodes);
    }

    public void putNode(INodeEntry node) {
        nodes.put(node.getNodename(), node);
    }

    public void putNodes(Iterable<INodeEntry> all) {
        for (INodeEntry node : all) {
            putNode(node);
        }
    }

    public Collection<INodeEntry> getNodes() { return nodes.values(); }
    public INodeEntry getNode(String name) { return nodes.get(name); }
    public Set<String> getNodeNames() { return nodes.keySet(); }
    public Iterator<INodeEntry> iterator() { return nodes.values().iterator(); }
    public int size() { return nodes.size(); }
}
