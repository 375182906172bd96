/*
 * Builds a Bradaria node set from the Oracle Cloud compute instances in one compartment. getNodes
 * reads credentials and options from the plugin configuration, loads the private key text from
 * Bradaria key storage, and uses it to sign API calls. It lists the instances, then for each one
 * walks its VNIC attachments and fetches each VNIC to record network attributes and to choose a
 * public IP as hostname. Defined tags under one configured namespace become attributes or the
 * username, and freeform tags become node tags. The compute and network clients are kept in fields
 * and reused on later calls.
 */
package com.bradaria.plugins.oraclecloud

import com.dtolabs.bradaria.core.common.INodeSet
import com.dtolabs.bradaria.core.common.NodeEntryImpl
import com.dtolabs.bradaria.core.common.NodeSetImpl
import com.dtolabs.bradaria.core.resources.ResourceModelSource
import com.dtolabs.bradaria.core.resources.ResourceModelSourceException
import com.dtolabs.bradaria.core.storage.keys.KeyStorageTree
import com.google.common.base.Supplier
import com.oracle.bmc.Region
import com.oracle.bmc.auth.AuthenticationDetailsProvider
import com.oracle.bmc.auth.SimpleAuthenticationDetailsProvider
import com.oracle.bmc.auth.StringPrivateKeySupplier
import com.oracle.bmc.core.ComputeClient
import com.oracle.bmc.core.VirtualNetworkClient
import com.oracle.bmc.core.model.Instance
import com.oracle.bmc.core.requests.GetVnicRequest
import com.oracle.bmc.core.requests.ListInstancesRequest
import com.oracle.bmc.core.requests.ListVnicAttachmentsRequest
import com.oracle.bmc.core.responses.GetVnicResponse
import com.bradaria.plugins.oraclecloud.util.OracleCloudUtil
import org.bradaria.app.spi.Services

class OracleCloudResourceModel implements ResourceModelSource {
    Properties configuration
    /**
     * Both clients are created on the first getNodes call only if still unset, so the credentials
     * and region bound then stay in use on later calls.
     */
    ComputeClient computeClient
    VirtualNetworkClient vcnClient
    Services services

    OracleCloudResourceModel(final Properties configuration, Services services) {
        this.configuration = configuration
        this.services = services
    }

    @Override
    INodeSet getNodes() throws ResourceModelSourceException {
        String defaultRegion = configuration.get(OracleCloudResourceModelFactory.REGION)
        String endpoint = configuration.get(OracleCloudResourceModelFactory.ENDPOINT)
        String tenantId = configuration.get(OracleCloudResourceModelFactory.TENANT_ID)
        String userId = configuration.get(OracleCloudResourceModelFactory.USER_ID)
        String fingerprint = configuration.get(OracleCloudResourceModelFactory.FINGERPRINT)
        String pemFilePath = configuration.get(OracleCloudResourceModelFactory.PRIVATEKEY)
        String compartmentId = configuration.get(OracleCloudResourceModelFactory.COMPARTMENT_ID)
        String definedTagNameMapping = configuration.get(OracleCloudResourceModelFactory.CUSTOM_ATTRIBUTES_FROM_DEFINED_TAG)
        // Any text other than "true" (case ignored) leaves the lifecycle filter off, so instances
        // in every state are listed.
        boolean filterRunningInstances = Boolean.valueOf(configuration.get(OracleCloudResourceModelFactory.FILTER_RUNNING_INSTANCES))

        KeyStorageTree keyStorage = services.getService(KeyStorageTree.class)
        // The configured value is a key storage path, not a file path; the stored key's PEM text
        // is what gets read and handed to the key supplier.
        String pem = OracleCloudUtil.getPasswordFromKeyStorage(pemFilePath, keyStorage)

        Supplier<InputStream> privateKeySupplier = new StringPrivateKeySupplier(pem)

        AuthenticationDetailsProvider provider = SimpleAuthenticationDetailsProvider.builder()
                .tenantId(tenantId)
                .userId(userId)
                .fingerprint(fingerprint)
                .privateKeySupplier(privateKeySupplier)
                .build()

        // The region is applied only where a client is created below, so it is ignored once both
        // clients exist.
        Region region = Region.fromRegionId(defaultRegion)
        if (!computeClient) {
            computeClient = new ComputeClient(provider)
            computeClient.setRegion(region)
            if (endpoint) computeClient.setEndpoint(endpoint)
        }
        if (!vcnClient) {
            vcnClient = new VirtualNetworkClient(provider)
            vcnClient.setRegion(region)
            if (endpoint) vcnClient.setEndpoint(endpoint)
        }
        NodeSetImpl nodeList = new NodeSetImpl()
        // Instances are requested oldest first by creation time.
        ListInstancesRequest.Builder listInstancesBuilder = ListInstancesRequest.builder()
                .compartmentId(compartmentId)
                .sortBy(ListInstancesRequest.SortBy.Timecreated)
                .sortOrder(ListInstancesRequest.SortOrder.Asc)
        if(filterRunningInstances) {
            listInstancesBuilder.lifecycleState(Instance.LifecycleState.Running)
        }
        ListInstancesRequest listInstancesRequest = listInstancesBuilder.build()
        Iterable<Instance> instances = computeClient.getPaginators().listInstancesRecordIterator(listInstancesRequest)

        instances.forEach { item ->
            NodeEntryImpl node = new NodeEntryImpl()
            node.setHostname(item.displayName)
            // The hostname starts as the display name and is replaced further down when any VNIC
            // has a public IP.
            node.setNodename(item.displayName)
            node.setAttribute("imageId", item.imageId)
            node.setAttribute("id", item.id)
            node.setAttribute("status", item.lifecycleState.getValue())
            node.setAttribute("shape", item.shape)
            // The null-safe call leaves the attribute null when the shape config reports no memory
            // size.
            node.setAttribute("memory", item.shapeConfig.memoryInGBs?.toString())
            node.setAttribute("processor", item.shapeConfig.processorDescription)
            node.setAttribute("created", item.timeCreated.toString())
            node.setAttribute("region", item.getRegion())

            ListVnicAttachmentsRequest vnicRequest = ListVnicAttachmentsRequest.builder()
                    .compartmentId(compartmentId)
                    .instanceId(item.id)
                    .build()

            // The paginator fetches further pages as it is iterated, so attachments beyond the
            // first page are included.
            Iterable vnicAttachmentsIterable = computeClient.getPaginators().listVnicAttachmentsRecordIterator(vnicRequest)

            List<String> vnicIds = new ArrayList<>()
            vnicAttachmentsIterable.forEach({ vnicAttachment ->
                vnicIds.add(vnicAttachment.getVnicId())
            })

            List<String> publicIps = new ArrayList<>()
            // The index follows attachment order, so the second VNIC writes keys such as nic:1:id
            // and nic:1:privateIp.
            vnicIds.eachWithIndex { vnicId, index ->
                GetVnicResponse getVnicResponse = vcnClient.getVnic(
                        GetVnicRequest.builder().vnicId(vnicId).build())

               // VNICs without a public IP still get their nic attributes but add nothing to the
               // hostname candidates.
               if (getVnicResponse.getVnic().getPublicIp() != null) {
                    publicIps.add(getVnicResponse.getVnic().getPublicIp())
                }
                node.setAttribute("nic:" + index + ":id", getVnicResponse.getVnic().getId())
                node.setAttribute("nic:" + index + ":publicIp", getVnicResponse.getVnic().getPublicIp())
                node.setAttribute("nic:" + index + ":privateIp", getVnicResponse.getVnic().getPrivateIp())
                node.setAttribute("nic:" + index + ":displayName", getVnicResponse.getVnic().getDisplayName())
                node.setAttribute("nic:" + index + ":subnet", getVnicResponse.getVnic().getSubnetId())
                node.setAttribute("nic:" + index + ":macAddress", getVnicResponse.getVnic().getMacAddress())
            }
            // The first public IP in attachment order wins; for example, if VNIC 0 is private-only
            // and VNIC 1 has a public IP, VNIC 1's address becomes the hostname.
            if (publicIps.size() > 0) {
                node.setHostname(publicIps.get(0))
            }
            // A set, so a repeated tag string appears once.
            Set<String> tagsDefinition = new HashSet<String>()
            // Only the defined-tag namespace equal to the configured mapping is read; a 'username'
            // key sets the node's login user, and any other key becomes an attribute that can
            // overwrite one set above, such as shape.
            item.getDefinedTags().each { key, tags ->
                if (key == definedTagNameMapping) {
                    tags.each { subKey, tag ->
                        if (subKey == 'username') {
                            node.username = tag.toString()
                        } else {
                            node.setAttribute(subKey, tag.toString())
                        }
                    }
                }
            }
            // Each freeform tag becomes a single "key:value" tag; for example env=prod yields
            // "env:prod".
            item.getFreeformTags().each { key, tag ->
                tagsDefinition.add(key + ":" + tag.toString())
            }
            tagsDefinition.add("status:" + item.lifecycleState.getValue())
            // A fixed tag added to every node from this source, next to its lifecycle status tag.
            tagsDefinition.add("OracleVM")
            node.setTags(tagsDefinition)
            nodeList.putNode(node)
        }

        return nodeList

    }
}
