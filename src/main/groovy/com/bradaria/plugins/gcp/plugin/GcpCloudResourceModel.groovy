/*
 * Builds a Bradaria node set from the Compute Engine instances in one configured project and zone.
 * getNodes reads the plugin properties, loads a service-account key from Bradaria key storage,
 * builds a Compute client scoped to cloud-platform, and lists the zone's instances. Each instance
 * becomes a node named after the instance, with zone, status, project, NAT IP and kind attributes,
 * plus tags taken from its status and a fixed label.
 */
package com.bradaria.plugins.gcp.plugin

import com.dtolabs.bradaria.core.common.INodeSet
import com.dtolabs.bradaria.core.common.NodeEntryImpl
import com.dtolabs.bradaria.core.common.NodeSetImpl
import com.dtolabs.bradaria.core.resources.ResourceModelSource
import com.dtolabs.bradaria.core.resources.ResourceModelSourceException
import com.dtolabs.bradaria.core.storage.keys.KeyStorageTree
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport
import com.google.api.client.http.HttpTransport
import com.google.api.client.json.JsonFactory
import com.google.api.client.json.jackson2.JacksonFactory
import com.google.api.services.compute.Compute
import com.google.api.services.compute.model.InstanceList
import com.google.common.collect.Lists
import com.bradaria.plugins.gcp.util.GcpPluginUtil
import org.bradaria.app.spi.Services

/**
 * Each call to getNodes queries the API again, so the node list reflects the zone at that moment.
 */
public class GcpCloudResourceModel implements ResourceModelSource {

    Properties configuration
    /**
     * Reassigned on every getNodes call, so each refresh builds a new client from the current
     * credentials.
     */
    Compute computeService
    Services services

    GcpCloudResourceModel(Properties configuration, Services services) {
        this.configuration = configuration
        this.services = services
    }

    @Override
    INodeSet getNodes() throws ResourceModelSourceException {

        String zone = configuration.get(GcpCloudResourceModelFactory.ZONE)
        String projectId = configuration.get(GcpCloudResourceModelFactory.PROJECT_ID)

        // This value is the key-storage path of the service-account JSON key, not the key itself.
        String accessKey = configuration.get(GcpCloudResourceModelFactory.ACCESS_KEY)
        String definedTagNameMapping = configuration.get(GcpCloudResourceModelFactory.CUSTOM_ATTRIBUTES_FROM_DEFINED_TAG)
        boolean filterRunning= Boolean.valueOf(configuration.get(GcpCloudResourceModelFactory.FILTER_RUNNING_INSTANCES))

        // Key storage comes from the Bradaria services passed to the constructor, so the key is
        // read with the permissions of those services.
        KeyStorageTree keyStorage = services.getService(KeyStorageTree)
        InputStream targetStream = GcpPluginUtil.getInputStreamFromKeyStorage(accessKey, keyStorage)

        HttpTransport httpTransport = GoogleNetHttpTransport.newTrustedTransport()
        JsonFactory jsonFactory = JacksonFactory.getDefaultInstance()

        // Scoping to cloud-platform lets the same credential call the Compute API.
        GoogleCredential credentials = GoogleCredential.fromStream(targetStream)
                .createScoped(Lists.newArrayList("https://www.googleapis.com/auth/cloud-platform"))
        computeService = GcpPluginUtil.withRootUrl(new Compute.Builder(httpTransport, jsonFactory, credentials)).build()

        Compute.Instances.List request = computeService.instances().list(projectId, zone)

        InstanceList response = request.execute()

        NodeSetImpl nodeList = new NodeSetImpl()
        response.items?.forEach({ item ->
            if (filterRunning && item.status != "RUNNING") return
            NodeEntryImpl node = new NodeEntryImpl()
            node.hostname = item.name
            node.nodename = item.name
            // An empty username is kept unless the mapped tag below supplies one.
            node.username= ""
            node.setAttribute("zone", zone)
            node.setAttribute("instanceName", item.name)
            node.setAttribute("status", item.status)
            node.setAttribute("projectId", projectId)
            node.setAttribute("natIP", item.networkInterfaces.accessConfigs.natIP.join().replace("[","").replace("]",""))
            node.setAttribute("kind", item.kind)
            node.setDescription("GCP compute instance")
            Set<String> tagsDefinition = new HashSet<String>()

            // the username comes from the tag named by the custom attribute mapping
            item.getTags().each({ key, tags ->
            if(key==definedTagNameMapping){
                node.username = "gcp-user"
                tags.each({ subKey, tag ->
                    if(subKey == "username"){
                        node.username= tag.toString()
                    }
                })
            }
            })

            // Lowercasing makes a status of RUNNING give the node tag "running", so it can be
            // filtered by tag.
            tagsDefinition.add(item.status.toLowerCase())
            tagsDefinition.add("gcpcompute")

            node.setTags(tagsDefinition)

            // putNode keys the node by nodename, which is the instance name.
            nodeList.putNode(node)
        })

        return nodeList
    }
}
