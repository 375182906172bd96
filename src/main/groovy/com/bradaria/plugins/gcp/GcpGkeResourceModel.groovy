/*
 * Builds a Bradaria node set with one node per GKE cluster in a configured GCP project and
 * location. getNodes resolves the zone, project and key-storage path, then loads a credential from
 * Bradaria key storage. It lists clusters through the Container API client and turns each cluster
 * into a node with GCP and Kubernetes attributes. Any failure on that path is logged and rethrown
 * as a ResourceModelSourceException.
 */
package com.bradaria.plugins.gcp

import com.dtolabs.bradaria.core.common.INodeSet
import com.dtolabs.bradaria.core.common.NodeEntryImpl
import com.dtolabs.bradaria.core.common.NodeSetImpl
import com.dtolabs.bradaria.core.resources.ResourceModelSource
import com.dtolabs.bradaria.core.resources.ResourceModelSourceException
import com.dtolabs.bradaria.core.storage.keys.KeyStorageTree
import com.google.auth.oauth2.GoogleCredentials
import com.google.cloud.container.v1.ClusterManagerClient
import com.google.cloud.container.v1.ClusterManagerSettings
import com.google.container.v1.Cluster
import com.google.container.v1.ListClustersResponse
import com.bradaria.plugins.gcp.util.GcpPluginUtil
import org.bradaria.app.spi.Services
import org.bradaria.storage.api.StorageException

import java.io.InputStream
import java.util.List
import java.util.Properties
import java.util.logging.Level
import java.util.logging.Logger

class GcpGkeResourceModel implements ResourceModelSource{
    /**
     * These attribute names and values are written onto every node so Kubernetes-aware steps can
     * find the cluster endpoint and provider.
     */
    static final String KUBERNETES_CLOUD_PROVIDER = "kubernetes-cloud-provider"
    static final String KUBERNETES_USE_POD_SERVICE_ACCOUNT = "kubernetes-use-pod-service-account"
    static final String KUBERNETES_CLUSTER_ENDPOINT = "kubernetes-cluster-endpoint"
    static final String GCP_LOCATION = "gcp-location"
    static final String GCP_GKE = "gcp-gke"
    Logger LOGGER = Logger.getLogger(GcpGkeResourceModel.class.getName())

    Properties configuration
    Services services
    GcpPluginGroup pluginGroup

    GcpGkeResourceModel(Properties configuration, Services services, GcpPluginGroup pluginGroup) {
        this.configuration = configuration
        this.services = services
        this.pluginGroup = pluginGroup
    }

    @Override
    INodeSet getNodes() throws ResourceModelSourceException {
        // A value in this source's own configuration wins; if it is unset, the plugin group's
        // value is used, and with no plugin group the result is null.
        String zone = configuration.getProperty(GcpGkeResourceModelFactory.PROJECT_ZONE) ?: pluginGroup?.getZone()
        String projectId = configuration.getProperty(GcpGkeResourceModelFactory.PROJECT_ID) ?: pluginGroup?.getProjectId()
        String accessKey = configuration.getProperty(GcpGkeResourceModelFactory.SECRET_KEY) ?:  pluginGroup?.getSecretKey()

        try {
            // Fetch credentials
            GoogleCredentials credentials = getGoogleCredentials(accessKey)
            return fetchGkeNodes(credentials, projectId, zone)
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE,"Error listing GKE Clusters", ex)
            throw new ResourceModelSourceException("Error listing GKE Clusters: " + ex.message, ex)
        }
    }

    /**
     * accessKey is a key-storage path, not key material; the stored content is parsed as a Google
     * credential stream.
     */
    private GoogleCredentials getGoogleCredentials(String accessKey) throws ResourceModelSourceException {
        KeyStorageTree keyStorage = services.getService(KeyStorageTree)
        try {
            InputStream targetStream = GcpPluginUtil.getInputStreamFromKeyStorage(accessKey, keyStorage)
            return GoogleCredentials.fromStream(targetStream)

        } catch (StorageException e) {
            // Only storage errors are converted here; parse errors from fromStream reach getNodes
            // and are wrapped there.
            throw new ResourceModelSourceException("Error getting $accessKey: " + e.message, e)
        }
    }

    private INodeSet fetchGkeNodes(GoogleCredentials credentials, String projectId, String zone) {
        ClusterManagerSettings.Builder builder = ClusterManagerSettings.newBuilder()
        // With a root URL set (GcpPluginUtil.ROOT_URL), the client speaks HTTP/JSON to it instead of gRPC.
        if (System.getProperty(GcpPluginUtil.ROOT_URL)) {
            builder = ClusterManagerSettings.newHttpJsonBuilder().setEndpoint(System.getProperty(GcpPluginUtil.ROOT_URL))
        }
        // The lambda hands the client the already-loaded credential rather than letting it look
        // one up itself.
        ClusterManagerSettings settings = builder.setCredentialsProvider(() -> credentials).build()
        // try-with-resources closes the client after the single list call, releasing its
        // connections even when the call throws.
        try (ClusterManagerClient clusterManagerClient = ClusterManagerClient.create(settings)) {
            // With projectId "demo" and zone "us-central1-a", the parent is
            // "projects/demo/locations/us-central1-a"; a null zone is concatenated as the text
            // "null".
            ListClustersResponse response = clusterManagerClient.listClusters("projects/" + projectId + "/locations/" + zone)
            if (response.getClustersList() == null || response.getClustersList().isEmpty()) {
                LOGGER.warning("No Clusters found or clusterList is null for project  "+ projectId + " in zone "+ zone)
                return new NodeSetImpl()  // Return an empty NodeSetImpl if no clusters are found
            }

            return createNodeSet(response.getClustersList())
        }
    }

    private INodeSet createNodeSet(List<Cluster> clusters) {
        NodeSetImpl nodeList = new NodeSetImpl()
        // These lookups repeat getNodes' fallback logic and must stay in step with it, or node
        // attributes would disagree with the project actually queried.
        String zone = configuration.getProperty(GcpGkeResourceModelFactory.PROJECT_ZONE) ?: pluginGroup?.getZone()
        String projectId = configuration.getProperty(GcpGkeResourceModelFactory.PROJECT_ID) ?: pluginGroup?.getProjectId()
        String accessKey = configuration.getProperty(GcpGkeResourceModelFactory.SECRET_KEY) ?:  pluginGroup?.getSecretKey()

        // Loop through the list of clusters and convert each into a NodeEntry
        clusters.forEach{ Cluster cluster ->

                def node = new NodeEntryImpl()
                node.setNodename(cluster.getName())
                // The cluster endpoint serves as both hostname and the Kubernetes endpoint
                // attribute.
                node.setHostname(cluster.getEndpoint())
                node.setAttribute("GCP-GKE:region",zone)
                node.setAttribute("GCP-GKE:project-id",projectId)
                // This stores the key-storage path, so later steps can load the same credential.
                node.setAttribute("GCP-GKE:secret-key", accessKey)
                node.setAttribute(GCP_LOCATION,cluster.getLocation())
                node.setAttribute(KUBERNETES_CLUSTER_ENDPOINT,cluster.getEndpoint())
                // When the property is unset, the attribute defaults to the string "false".
                node.setAttribute(KUBERNETES_USE_POD_SERVICE_ACCOUNT,configuration.getProperty(GcpPluginUtil.USE_POD_SERVICE_ACCOUNT) ?: "false")
                node.setAttribute(KUBERNETES_CLOUD_PROVIDER,GCP_GKE)

                nodeList.putNode(node)
            }

        return nodeList
    }
}
