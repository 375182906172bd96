/*
 * Runs Google Compute Engine and Cloud SQL Admin actions for one project and zone, signing in with
 * a service-account key read from accessKey. Each Compute action calls connect() first, which
 * builds a new Compute client into computeService, then builds one request and executes it
 * synchronously. The Operation each request returns is kept in a local and never read.
 * restartGcpSqlInstance builds its own SQLAdmin client instead of using connect(). projectId, zone
 * and accessKey must be set before any method is called.
 */
package com.bradaria.plugins.gcp.gcp

import com.google.api.client.googleapis.auth.oauth2.GoogleCredential
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport
import com.google.api.client.http.HttpTransport
import com.google.api.client.json.JsonFactory
import com.google.api.client.json.jackson2.JacksonFactory
import com.google.api.services.compute.Compute
import com.bradaria.plugins.gcp.util.GcpPluginUtil
import com.google.api.services.compute.model.AttachedDisk
import com.google.api.services.compute.model.Autoscaler
import com.google.api.services.compute.model.NetworkInterface
import com.google.api.services.compute.model.NetworkPeering
import com.google.api.services.compute.model.NetworksAddPeeringRequest
import com.google.api.services.compute.model.Subnetwork
import com.google.api.services.compute.model.SubnetworkLogConfig
import com.google.api.services.compute.model.AutoscalingPolicy
import com.google.api.services.compute.model.AutoscalingPolicyCpuUtilization
import com.google.api.services.compute.model.Instance
import com.google.api.services.compute.model.InstanceList
import com.google.api.services.compute.model.Operation
import com.google.api.services.compute.model.Snapshot
import com.google.common.collect.Lists

public class GcpManager {
    String projectId
    String zone
    InputStream accessKey
    com.google.api.services.compute.Compute computeService
    // Read from accessKey on the first action; the stream can be read only once.
    GoogleCredential credentials

    /**
     * Builds an HTTP transport, the default Jackson JSON factory and, once, credentials, then stores the
     * client in computeService; as the last expression, that assignment is also the Groovy return
     * value.
     */
    Compute connect() {
        HttpTransport httpTransport = GoogleNetHttpTransport.newTrustedTransport()
        JsonFactory jsonFactory = JacksonFactory.getDefaultInstance()
        // The cloud-platform scope gives the token access to every Google Cloud API, so the same
        // credential setup also works for the SQL Admin client below.
        credentials = credentials ?: GoogleCredential.fromStream(accessKey).createScoped(Lists.newArrayList("https://www.googleapis.com/auth/cloud-platform"))
        computeService = GcpPluginUtil.withRootUrl(new Compute.Builder(httpTransport, jsonFactory, credentials)).build()
    }

    public void deleteInstance(String instanceName) throws IOException {

        connect()

        // The instance is looked up by name inside the manager's projectId and zone only.
        com.google.api.services.compute.Compute.Instances.Delete request =
                computeService.instances().delete(projectId, zone, instanceName)
        Operation response = request.execute()

    }

    public void startInstance(String instanceName) throws IOException {

        connect()

        com.google.api.services.compute.Compute.Instances.Start request =
                computeService.instances().start(projectId, zone, instanceName)
        Operation response = request.execute()

    }

    public void stopInstance(String instanceName) throws IOException {

        connect()

        com.google.api.services.compute.Compute.Instances.Stop request =
                computeService.instances().stop(projectId, zone, instanceName)
        Operation response = request.execute()

    }

    void captureSnapshot(String diskName, String snapshotName) throws IOException {

        connect()

        // Only the snapshot name is set on the body; the disk it comes from is given in the
        // request path.
        Snapshot requestBody
        requestBody = new Snapshot()
        requestBody.name = snapshotName
        // The disk must be in the manager's zone, because zone goes into the request path.
        com.google.api.services.compute.Compute.Disks.CreateSnapshot request =
                computeService.disks().createSnapshot(projectId, zone, diskName, requestBody)
        Operation response = request.execute()

    }

    void restartGcpSqlInstance(String sqlInstanceName) throws IOException {
        HttpTransport httpTransport = GoogleNetHttpTransport.newTrustedTransport()
        JsonFactory jsonFactory = JacksonFactory.getDefaultInstance()
        com.google.api.services.sqladmin.SQLAdmin sqlService

        credentials = credentials ?: GoogleCredential.fromStream(accessKey).createScoped(Lists.newArrayList("https://www.googleapis.com/auth/cloud-platform"))
        // The SQL Admin API is project-scoped, so this path uses projectId and the instance name
        // but no zone.
        sqlService = GcpPluginUtil.withRootUrl(new com.google.api.services.sqladmin.SQLAdmin.Builder(httpTransport, jsonFactory, credentials)).build()


        com.google.api.services.sqladmin.SQLAdmin.Instances.Restart request =
                sqlService.instances().restart(projectId, sqlInstanceName)
        com.google.api.services.sqladmin.model.Operation response = request.execute()

    }

    void listInstance() throws IOException {

        connect()

        com.google.api.services.compute.Compute.Instances.List request = computeService.instances().list(projectId, zone)

        InstanceList response = request.execute()
        // The counter starts at 1, so three instances leave i at 4; the count is neither returned
        // nor stored.
        def i = 1
        if (response.getItems() == null) {

        }
        // walks the first page of instances, counting them
        for (Instance instance in response.getItems()) {
            i++
        }
    }

    void updateAutoscalingPolicyForZone(String coolDownPeriodSec, String cpuUtilizationTarget, String maxNumReplicas, String minNumReplicas, String mode, String instanceName) throws IOException {

        connect()

        Autoscaler requestBody
        requestBody = new Autoscaler()
        AutoscalingPolicy autoscalingPolicy = new AutoscalingPolicy()
        // The target is the full URL of an instance group manager named instanceName, and the
        // autoscaler gets the same name.
        requestBody.target = 'https://www.googleapis.com/compute/v1/projects/'+projectId+'/zones/'+zone+'/instanceGroupManagers/'+instanceName
        requestBody.name = instanceName
        requestBody.setAutoscalingPolicy(autoscalingPolicy)
        // maxNumReplicas is converted on every call, so "5" becomes 5; the optional fields below
        // are set only when non-null and non-empty.
        requestBody.autoscalingPolicy.setMaxNumReplicas(maxNumReplicas as Integer)
        if (coolDownPeriodSec != null && coolDownPeriodSec != '') {
            requestBody.autoscalingPolicy.setCoolDownPeriodSec(coolDownPeriodSec as Integer)
        }
        if (cpuUtilizationTarget != null && cpuUtilizationTarget != '') {
            AutoscalingPolicyCpuUtilization autoscalingPolicyCpuUtilization = new AutoscalingPolicyCpuUtilization()
            // The policy is filled in through its map interface, and the next line reads the same
            // object back as a property to set its target.
            requestBody.autoscalingPolicy.put('cpuUtilization', autoscalingPolicyCpuUtilization)
            // A target such as "0.6" becomes the Double 0.6.
            requestBody.autoscalingPolicy.cpuUtilization.setUtilizationTarget(cpuUtilizationTarget as Double)
        }
        if (minNumReplicas != null && minNumReplicas != '') {
            requestBody.autoscalingPolicy.setMinNumReplicas(minNumReplicas as Integer)
        }

        if (mode != null && mode != '') {
            requestBody.autoscalingPolicy.setMode(mode)
        }
        // update replaces the zone autoscaler whose name matches the one in requestBody.
        com.google.api.services.compute.Compute.Autoscalers.Update request = computeService.autoscalers().update(projectId, zone, requestBody)

        Operation response = request.execute()
    }

    void restartInstance(String instanceName) throws IOException {
        connect()
        Operation response = computeService.instances().reset(projectId, zone, instanceName).execute()
    }

    String performInstanceHealthCheck(String instanceName) throws IOException {
        connect()
        return computeService.instances().get(projectId, zone, instanceName).execute().getStatus()
    }

    /** A new instance in the manager's zone, booting from the existing disk diskName. */
    void createResource(String instanceName, String diskName, String machineType) throws IOException {
        connect()
        Instance requestBody = new Instance().setName(instanceName)
                .setMachineType('zones/' + zone + '/machineTypes/' + machineType)
                .setDisks([new AttachedDisk().setBoot(true).setSource('projects/' + projectId + '/zones/' + zone + '/disks/' + diskName)])
                .setNetworkInterfaces([new NetworkInterface().setNetwork('global/networks/default')])
        Operation response = computeService.instances().insert(projectId, zone, requestBody).execute()
    }

    /** subnetZone is the subnet's region; the patch carries the fingerprint read just before. */
    void enableFlowLogs(String subnetZone, String subnetName) throws IOException {
        connect()
        Subnetwork subnet = computeService.subnetworks().get(projectId, subnetZone, subnetName).execute()
        Subnetwork requestBody = new Subnetwork().setFingerprint(subnet.getFingerprint()).setLogConfig(new SubnetworkLogConfig().setEnable(true))
        Operation response = computeService.subnetworks().patch(projectId, subnetZone, subnetName, requestBody).execute()
    }

    void enableNetworkPeering(String network, String peerNetwork, String connectionName) throws IOException {
        connect()
        NetworksAddPeeringRequest requestBody = new NetworksAddPeeringRequest()
                .setNetworkPeering(new NetworkPeering().setName(connectionName).setNetwork(peerNetwork).setExchangeSubnetRoutes(true))
        Operation response = computeService.networks().addPeering(projectId, network, requestBody).execute()
    }
}
