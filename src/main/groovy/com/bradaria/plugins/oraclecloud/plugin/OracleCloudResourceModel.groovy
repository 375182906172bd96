/*
 * Builds a Bradaria node set from the Oracle Cloud compute instances in one compartment. getNodes
 * reads credentials and options from the configuration properties, loads the private key text from
 * Bradaria key storage, and signs requests with a simple authentication provider. The compute and
 * virtual network clients are created on the first call and kept in fields, so later calls reuse
 * the region and credentials of that first call. Each listed instance becomes a node: its VNICs
 * are fetched to add per-NIC attributes and pick a public IP as hostname, then defined and
 * freeform tags are mapped onto attributes, the username and node tags.
 */
package com.bradaria.plugins.oraclecloud.plugin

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
import com.bradaria.plugins.oraclecloud.OracleCloudResourceModelFactory
import org.bradaria.app.spi.Services

class OracleCloudResourceModel implements ResourceModelSource{

    /**
     * Keys are the constants of OracleCloudResourceModelFactory; every value is read as a String.
     */
    Properties configuration
    /**
     * When this field is already non-null, getNodes uses it as it is and never sets its region.
     */
    ComputeClient computeClient
    VirtualNetworkClient vcnClient
    Services services

    OracleCloudResourceModel(Properties configuration, Services services){
        this.configuration = configuration
        this.services = services
    }

    @Override
    INodeSet getNodes() throws ResourceModelSourceException {


        String defaultRegion = configuration.get(OracleCloudResourceModelFactory.REGION)

        String tenantId = configuration.get(OracleCloudResourceModelFactory.TENANT_ID)
        String userId = configuration.get(OracleCloudResourceModelFactory.USER_ID)
        String fingerprint = configuration.get(OracleCloudResourceModelFactory.FINGERPRINT)
        String pemFilePath = configuration.get(OracleCloudResourceModelFactory.PRIVATEKEY)
        String compartmentId = configuration.get(OracleCloudResourceModelFactory.COMPARTMENT_ID)
        String definedTagNameMapping = configuration.get(OracleCloudResourceModelFactory.CUSTOM_ATTRIBUTES_FROM_DEFINED_TAG)
        boolean filterRunningInstances = Boolean.valueOf(configuration.get(OracleCloudResourceModelFactory.FILTER_RUNNING_INSTANCES))


        KeyStorageTree keyStorage = services.getService(KeyStorageTree)
        // The PRIVATEKEY setting is a key storage path, and the PEM content stored there is what
        // signs the requests.
        String pem = OracleCloudUtil.getPasswordFromKeyStorage(pemFilePath, keyStorage)
        Supplier privateKeySupplier = new StringPrivateKeySupplier(pem)

        AuthenticationDetailsProvider provider = SimpleAuthenticationDetailsProvider.builder()
                .tenantId(tenantId)
                .userId(userId)
                .fingerprint(fingerprint)
                .privateKeySupplier(privateKeySupplier)
                .build()

        Region region = Region.fromRegionId(defaultRegion)
        // Groovy truth makes this a null check, so a client is built only once per model object.
        if(!computeClient) {
            computeClient = new ComputeClient(provider)
            computeClient.setRegion(region)
        }

        if(!vcnClient){
            vcnClient = new VirtualNetworkClient(provider)
            vcnClient.setRegion(region)
        }

        NodeSetImpl nodeList = new NodeSetImpl()

        // Instances come back oldest first by creation time.
        ListInstancesRequest.Builder listInstancesBuilder = ListInstancesRequest.builder()
                .compartmentId(compartmentId)
                .sortBy(ListInstancesRequest.SortBy.Timecreated)
                .sortOrder(ListInstancesRequest.SortOrder.Asc)

        // Without the flag, instances in every lifecycle state are listed.
        if(filterRunningInstances){
            listInstancesBuilder.lifecycleState(Instance.LifecycleState.Running)
        }

        ListInstancesRequest listInstancesRequest = listInstancesBuilder.build()
        // The paginator walks the instances across all pages, as for the VNIC attachments below.
        Iterable<Instance> instances = computeClient.getPaginators().listInstancesRecordIterator(listInstancesRequest)

        instances.forEach{
            NodeEntryImpl node = new NodeEntryImpl()
            // The display name is the hostname only until a VNIC with a public IP is found.
            node.hostname = it.displayName
            node.nodename = it.displayName
            node.setAttribute("imageId", it.imageId)
            node.setAttribute("id", it.id)
            node.setAttribute("status", it.lifecycleState.value)
            node.setAttribute("shape", it.shape)
            // The safe navigation leaves the attribute null when the shape config has no memory
            // value.
            node.setAttribute("memory", it.shapeConfig.memoryInGBs?.toString())
            node.setAttribute("processor", it.shapeConfig.processorDescription)
            node.setAttribute("created", it.timeCreated.toString())


            ListVnicAttachmentsRequest vnicRequest = ListVnicAttachmentsRequest.builder()
                    .compartmentId(compartmentId)
                    .instanceId(it.id)
                    .build()

            // Find Public IP
            Iterable vnicAttachmentsIterable = computeClient.getPaginators().listVnicAttachmentsRecordIterator(vnicRequest)
            List<String> vnicIds = new ArrayList<>()
            // The paginator walks the attachment records across all pages, collecting just the
            // VNIC ids.
            vnicAttachmentsIterable.forEach{ vnicAttachment->
                vnicIds.add(vnicAttachment.getVnicId())
            }

            List<String> publicIps = new ArrayList<>()
            // Each VNIC needs its own getVnic call, and index follows the attachment order, giving
            // keys such as nic:0:id or nic:1:privateIp.
            vnicIds.eachWithIndex { vnicId, index ->
                GetVnicResponse getVnicResponse = vcnClient.getVnic(GetVnicRequest.builder().vnicId(vnicId).build())

                if (getVnicResponse.getVnic().getPublicIp() != null) {
                    publicIps.add(getVnicResponse.getVnic().getPublicIp())
                }

                node.setAttribute("nic:"+index+":id", getVnicResponse.getVnic().id)
                node.setAttribute("nic:"+index+":publicIp", getVnicResponse.getVnic().publicIp)
                node.setAttribute("nic:"+index+":privateIp", getVnicResponse.getVnic().privateIp)
                node.setAttribute("nic:"+index+":displayName", getVnicResponse.getVnic().displayName)
                node.setAttribute("nic:"+index+":subnet", getVnicResponse.getVnic().subnetId)
                node.setAttribute("nic:"+index+":macAddress", getVnicResponse.getVnic().macAddress)
            }

            // The first VNIC that has a public IP wins: if only the second VNIC has one, it
            // becomes the hostname; with none, the display name stays.
            if (publicIps.size() > 0){
                node.setHostname(publicIps.get(0))
            }

            Set<String> tagsDefinition = new HashSet<>()

            // Only the defined-tag namespace whose name equals the configured mapping is read; its
            // keys can overwrite the attributes set above, such as status.
            it.getDefinedTags().each {
                key, tags ->
                    if (key == definedTagNameMapping) {
                        tags.each {
                            tagKey, tag ->
                                if(tagKey == "username"){
                                    node.username = tag.toString()
                                }else{
                                    node.setAttribute(tagKey, tag.toString())
                                }
                        }
                    }
            }

            // Freeform tags become node tags of the form key:value, and the HashSet drops
            // duplicates.
            it.getFreeformTags().each{ key, tag ->
                tagsDefinition.add(key + ":" + tag.toString())
            }
            // Every node gets a status tag, so nodes can be filtered by lifecycle state even
            // without freeform tags.
            tagsDefinition.add("status:"+it.lifecycleState.value)

            node.setTags(tagsDefinition)
            // Nodes are keyed by node name, so instances sharing a display name can collide in the
            // set.
            nodeList.putNode(node)

        }

        return nodeList
    }
}
