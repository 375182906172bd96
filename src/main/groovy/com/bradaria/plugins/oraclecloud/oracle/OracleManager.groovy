/*
 * Sends lifecycle requests for one Oracle Cloud compute instance: either a named instance action
 * or a termination. The requests are signed with API-key credentials held in this object's fields.
 * Each request method first calls connect, which builds an authentication provider and creates a
 * ComputeClient bound to the configured region. It stores that client in computeClient, and the
 * request then goes through it. Responses are discarded, so callers see only exceptions from the
 * SDK.
 */
package com.bradaria.plugins.oraclecloud.oracle

import com.google.common.base.Supplier
import com.oracle.bmc.Region
import com.oracle.bmc.auth.AuthenticationDetailsProvider
import com.oracle.bmc.auth.SimpleAuthenticationDetailsProvider
import com.oracle.bmc.auth.StringPrivateKeySupplier
import com.oracle.bmc.core.Compute
import com.oracle.bmc.core.ComputeClient
import com.oracle.bmc.core.requests.InstanceActionRequest
import com.oracle.bmc.core.requests.TerminateInstanceRequest
import com.oracle.bmc.autoscaling.AutoScalingClient
import com.oracle.bmc.autoscaling.model.CreateAutoScalingConfigurationDetails
import com.oracle.bmc.autoscaling.model.CreateScheduledPolicyDetails
import com.oracle.bmc.autoscaling.model.CronExecutionSchedule
import com.oracle.bmc.autoscaling.model.ExecutionSchedule
import com.oracle.bmc.autoscaling.model.InstancePoolResource
import com.oracle.bmc.autoscaling.requests.CreateAutoScalingConfigurationRequest
import com.oracle.bmc.core.model.CreateVnicDetails
import com.oracle.bmc.core.model.InstanceSourceViaImageDetails
import com.oracle.bmc.core.model.LaunchInstanceDetails
import com.oracle.bmc.core.requests.LaunchInstanceRequest
import com.oracle.bmc.filestorage.FileStorageClient
import com.oracle.bmc.filestorage.model.CreateSnapshotDetails
import com.oracle.bmc.filestorage.requests.CreateSnapshotRequest
import com.oracle.bmc.logging.LoggingManagementClient
import com.oracle.bmc.logging.model.Configuration
import com.oracle.bmc.logging.model.CreateLogDetails
import com.oracle.bmc.logging.model.OciService
import com.oracle.bmc.logging.requests.CreateLogRequest

class OracleManager {
    String tenantId
    String userId
    String fingerprint
    String privateKey
    String region
    /** Optional API endpoint (e.g. a local stand-in) that replaces the region's endpoint when set. */
    String endpoint
    ComputeClient computeClient

    Compute connect(){
        // The key arrives as PEM text rather than a file path, so it is wrapped in a supplier that
        // yields it as a stream.
        Supplier<InputStream> privateKeySupplier = new StringPrivateKeySupplier(this.privateKey)
        AuthenticationDetailsProvider provider = SimpleAuthenticationDetailsProvider.builder()
                .tenantId(this.tenantId)
                .userId(this.userId)
                .fingerprint(this.fingerprint)
                .privateKeySupplier(privateKeySupplier)
                .build()
        Region region = Region.fromRegionId(this.region)
        // Every connect call closes and replaces the stored client, so the request methods always
        // use one built from the current field values.
        this.computeClient?.close()
        this.computeClient = new ComputeClient(provider)
        Compute computeClientSetRegion = this.computeClient.setRegion(region)
        if (endpoint) this.computeClient.setEndpoint(endpoint)
        return computeClientSetRegion
    }

    void instanceAction(String instanceId, String action) throws IOException {
        // This must run before the request, since computeClient stays null until connect has
        // assigned it.
        this.connect()

        InstanceActionRequest instanceActionRequest = InstanceActionRequest.builder()
                .instanceId(instanceId)
                .action(action)
                .build()

        computeClient.instanceAction(instanceActionRequest)
    }

    void terminateInstance(String instanceId) throws IOException {
        this.connect()

        TerminateInstanceRequest terminateInstanceRequest = TerminateInstanceRequest.builder()
                .instanceId(instanceId)
                .build()

        computeClient.terminateInstance(terminateInstanceRequest)
    }

    /** Launches an instance from an image, with its primary VNIC in the subnet. */
    void createResourceFromExisting(String availabilityDomain, String displayName, String compartmentId, String shape, String imageId, String subnetId) {
        this.connect()
        computeClient.launchInstance(LaunchInstanceRequest.builder().launchInstanceDetails(LaunchInstanceDetails.builder()
                .availabilityDomain(availabilityDomain).displayName(displayName).compartmentId(compartmentId).shape(shape)
                .sourceDetails(InstanceSourceViaImageDetails.builder().imageId(imageId).build())
                .createVnicDetails(CreateVnicDetails.builder().subnetId(subnetId).build()).build()).build())
    }

    /** Creates an autoscaling configuration for an instance pool with one cron-scheduled policy (UTC). */
    void createAutoScaling(String compartmentId, String autoScalingName, String scheduleExpression, String instancePoolId) {
        client(new AutoScalingClient(provider())).createAutoScalingConfiguration(CreateAutoScalingConfigurationRequest.builder()
                .createAutoScalingConfigurationDetails(CreateAutoScalingConfigurationDetails.builder()
                        .compartmentId(compartmentId).displayName(autoScalingName)
                        .resource(InstancePoolResource.builder().id(instancePoolId).build())
                        .policies([CreateScheduledPolicyDetails.builder().displayName(autoScalingName)
                                .executionSchedule(CronExecutionSchedule.builder().timezone(ExecutionSchedule.Timezone.Utc)
                                        .expression(scheduleExpression).build()).build()]).build()).build())
    }

    /** Takes a snapshot of a file system (File Storage). */
    void createSnapshot(String fileSystemId, String snapshotName) {
        client(new FileStorageClient(provider())).createSnapshot(CreateSnapshotRequest.builder()
                .createSnapshotDetails(CreateSnapshotDetails.builder().fileSystemId(fileSystemId).name(snapshotName).build()).build())
    }

    /** Creates a service log of the subnet's flow logs in the log group (Logging). */
    void enableSubnetLogs(String logName, String compartmentId, String subnetId, String logGroupId) {
        client(new LoggingManagementClient(provider())).createLog(CreateLogRequest.builder().logGroupId(logGroupId)
                .createLogDetails(CreateLogDetails.builder().displayName(logName).logType(CreateLogDetails.LogType.Service)
                        .isEnabled(true).configuration(Configuration.builder().compartmentId(compartmentId)
                        .source(OciService.builder().service('flowlogs').resource(subnetId).category('all').build()).build())
                        .build()).build())
    }

    private AuthenticationDetailsProvider provider() {
        SimpleAuthenticationDetailsProvider.builder().tenantId(tenantId).userId(userId).fingerprint(fingerprint)
                .privateKeySupplier(new StringPrivateKeySupplier(privateKey)).build()
    }

    private <T> T client(T client) {
        client.setRegion(Region.fromRegionId(region))
        if (endpoint) client.setEndpoint(endpoint)
        return client
    }
}
