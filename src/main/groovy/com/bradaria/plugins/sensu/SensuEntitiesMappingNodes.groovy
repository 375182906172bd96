/*
 * Converts Sensu entity models into a Bradaria node set. The constructor keeps the entity list and
 * configuration, and parseNodes builds one node per entity. Each node gets metadata attributes,
 * per-interface MAC and address attributes, OS details, agent version, the deregister flag and
 * last-seen time. Its hostname is picked from the collected addresses, optionally filtered by a
 * configured regex. The namespace is the node's only tag.
 */
package com.bradaria.plugins.sensu

import com.dtolabs.bradaria.core.common.NodeEntryImpl
import com.dtolabs.bradaria.core.common.NodeSetImpl
import com.bradaria.plugins.sensu.model.Entity

import java.text.SimpleDateFormat
import java.util.regex.Matcher
import java.util.regex.Pattern

public class SensuEntitiesMappingNodes {

    // Addresses that are never recorded for a node
    List<String> BLACK_LIST_ADDR = ["127.0.0.1", "0.0.0.0"]

    List<Entity> entities
    Properties configuration

    public SensuEntitiesMappingNodes(List<Entity> entities, Properties configuration) {
        this.entities = entities
        this.configuration = configuration
    }

    NodeSetImpl parseNodes() {
        NodeSetImpl nodeList = new NodeSetImpl()
        // An empty or missing pattern makes the first collected address the hostname.
        String ipPattern = configuration.get(SensuEntitiesResourceModelFactory.IP_PATTERN)

        entities.each { Entity entity ->
            NodeEntryImpl node = new NodeEntryImpl()
            node.setNodename(entity.getMetadata().getName())
            node.setUsername(entity.getUser())
            node.setAttribute("entityName", entity.getMetadata().getName())
            node.setAttribute("entityNameSpace", entity.getMetadata().getNamespace())
            node.setAttribute("createdBy", entity.getMetadata().getCreatedBy())
            node.setAttribute("labels", entity.getMetadata().getLabels().toString())
            node.setAttribute("annotations", entity.getMetadata().getAnnotations().toString())
            node.setAttribute("entityClass", entity.getEntityClass())

            String hostname = entity.getSystem()?.getHostname()

            ArrayList addresses = []

            // Safe navigation means an entity without system or network data gets no interface
            // attributes, and its hostname comes from the entity name.
            def interfaces = entity.getSystem()?.getNetwork()?.getInterfaces()
            if (interfaces != null) {
                interfaces.each { interfaceInfo ->
                    if (interfaceInfo.getMac()) {
                        node.setAttribute("interface:" + interfaceInfo.getName() + ".mac", interfaceInfo.getMac())
                    }
                    if (interfaceInfo.getAddresses() != null) {
                        interfaceInfo.getAddresses().eachWithIndex { it, inx ->
                            def ip = it.split('/')[0]
                            if (!BLACK_LIST_ADDR.contains(ip)) {
                                addresses.add(ip)
                                node.setAttribute("interface:" + interfaceInfo.getName() + ".addr." + inx, ip)
                            }
                        }
                    }
                }
            }
            // With a pattern the last matching address becomes the hostname, otherwise the first address
            if (ipPattern) {
                // matches() requires the whole address to fit the regex, not a substring. If no
                // address matches, the hostname reported by the system is kept.
                Pattern pattern = Pattern.compile(ipPattern)
                addresses.each { ip ->
                    Matcher m = pattern.matcher(ip)
                    if (m.matches()) {
                        hostname = ip
                    }
                }
            } else {
                if (addresses) {
                    hostname = addresses[0]
                }
            }

            // Covers entities with neither a system hostname nor a chosen address.
            if (!hostname) {
                hostname = entity.getMetadata().getName()
            }

            node.setHostname(hostname)

            if (entity.getSystem()) {
                node.setOsFamily(entity.getSystem().getOs())
                node.setOsArch(entity.getSystem().getArch())
                node.setOsVersion(entity.getSystem().getPlatformVersion())
                // A description is set only when both platform family and version are present,
                // e.g. "ubuntu 20.04".
                if (entity.getSystem().getPlatformFamily() && entity.getSystem().getPlatformVersion()) {
                    node.setDescription(entity.getSystem().getPlatformFamily() + " " + entity.getSystem().getPlatformVersion())
                }
            }

            node.setAttribute("namespace", entity.getMetadata().getNamespace())
            node.setAttribute("sensu_agent_version", entity.getSensuAgentVersion())
            Boolean deregister = entity.getDeregister()
            // Absent values stay null rather than becoming the text "null".
            node.setAttribute("deregister", deregister != null ? deregister.toString() : null)

            if (entity.getLastSeen()) {
                // The time is formatted in the JVM's default time zone.
                String pattern = "dd-MM-yyyy HH:mm"
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern)
                node.setAttribute("last_seen", simpleDateFormat.format(entity.getLastSeen()))
            }

            HashSet<String> tagSet = new HashSet<>()
            tagSet.add(entity.getMetadata().getNamespace())
            node.setTags(tagSet)

            // Entities with an empty name are not added to the set.
            if (node.getNodename()) {
                nodeList.putNode(node)
            }

        }
        return nodeList
    }
}
