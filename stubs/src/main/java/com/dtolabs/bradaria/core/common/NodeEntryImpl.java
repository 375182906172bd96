/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.common;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** A node: its name and its attributes, the well-known ones included. */
public class NodeEntryImpl implements INodeEntry {
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private Set<String> tags = new LinkedHashSet<>();

    public NodeEntryImpl() {
    }

    public NodeEntryImpl(String nodename) {
        setNodename(nodename);
    }

    public NodeEntryImpl(String hostname, String nodename) {
        setHostname(hostname);
        setNodename(nodename);
    }

    public String getNodename() { return attributes.get("nodename"); }
    public void setNodename(String value) { setAttribute("nodename", value); }
    public String getHostname() { return attributes.get("hostname"); }
    public void setHostname(String value) { setAttribute("hostname", value); }
    public String getUsername() { return attributes.get("username"); }
    public void setUsername(String value) { setAttribute("username", value); }
    public String getOsFamily() { return attributes.get("osFamily"); }
    public void setOsFamily(String value) { setAttribute("osFamily", value); }
    public String getOsName() { return attributes.get("osName"); }
    public void setOsName(String value) { setAttribute("osName", value); }
    public String getOsArch() { return attributes.get("osArch"); }
    public void setOsArch(String value) { setAttribute("osArch", value); }
    public String getOsVersion() { return attributes.get("osVersion"); }
    public void setOsVersion(String value) { setAttribute("osVersion", value); }
    public String getDescription() { return attributes.get("description"); }
    public void setDescription(String value) { setAttribute("description", value); }

    public Set<String> getTags() { return tags; }

    public void setTags(Set tags) {
        this.tags = new LinkedHashSet<>();
        for (Object tag : tags) {
            this.tags.add(String.valueOf(tag));
        }
    }

    public Map<String, String> getAttributes() { return attributes; }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes.putAll(attributes);
    }

    public void setAttribute(String name, String value) {
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
    }

    public String getAttribute(String name) { return attributes.get(name); }

    public String toString() {
        return "NodeEntryImpl{" + getNodename() + ", attributes=" + attributes + ", tags=" + tags + "}";
    }
}
