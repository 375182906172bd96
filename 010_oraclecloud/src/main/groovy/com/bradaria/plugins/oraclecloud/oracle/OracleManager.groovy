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
import com.oracle.bmc.core.responses.InstanceActionResponse
import com.oracle.bmc.core.responses.TerminateInstanceResponse

class OracleManager {
    String tenantId
    String userId
    String fingerprint
    String privateKey
    String region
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
        // Every connect call replaces the stored client, so the request methods always use one
        // built from the current field values.
        this.computeClient = new ComputeClient(provider)
        Compute computeClientSetRegion = this.computeClient.setRegion(region)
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

        InstanceActionResponse response = computeClient.instanceAction(instanceActionRequest)
    }

    void terminateInstance(String instanceId) throws IOException {
        this.connect()

        TerminateInstanceRequest terminateInstanceRequest = TerminateInstanceRequest.builder()
                .instanceId(instanceId)
                .build()

        TerminateInstanceResponse response = computeClient.terminateInstance(terminateInstanceRequest)
    }
}
