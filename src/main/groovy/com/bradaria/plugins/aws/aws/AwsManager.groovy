/*
 * Wraps a set of AWS lifecycle operations for RDS and EC2 behind plain methods that take only
 * resource identifiers. The caller sets the access key, secret key and region, then calls any
 * operation. Each method builds its own RDS or EC2 client from those three fields, sends one
 * request and discards the response. No client is kept between calls, so a changed field takes
 * effect on the next call. SDK exceptions are not caught and reach the caller.
 */
package com.bradaria.plugins.aws.aws

import com.amazonaws.auth.AWSStaticCredentialsProvider
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.client.builder.AwsClientBuilder
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration
import com.amazonaws.services.ec2.AmazonEC2Client
import com.amazonaws.services.ec2.model.CreateSnapshotRequest
import com.amazonaws.services.ec2.model.RebootInstancesRequest
import com.amazonaws.services.ec2.model.StartInstancesRequest
import com.amazonaws.services.ec2.model.StopInstancesRequest
import com.amazonaws.services.ec2.model.TerminateInstancesRequest
import com.amazonaws.services.rds.AmazonRDSClient
import com.amazonaws.services.rds.model.CreateDBSnapshotRequest
import com.amazonaws.services.rds.model.StartDBClusterRequest
import com.amazonaws.services.rds.model.StartDBInstanceAutomatedBackupsReplicationRequest
import com.amazonaws.services.rds.model.StartDBInstanceRequest
import com.amazonaws.services.rds.model.StopDBClusterRequest
import com.amazonaws.services.rds.model.StopDBInstanceRequest

class AwsManager {
    /**
     * Paired with secretKey to form static credentials on every call, so both must be set before
     * any operation.
     */
    String accessKeyId
    String secretKey
    /**
     * Passed to each client builder; it decides which regional endpoint the given identifiers are
     * looked up in.
     */
    String region
    /** When set (aws.endpoint), the clients call this endpoint, signed for the region, instead of the region's own. */
    String endpoint

    private AwsClientBuilder regionOrEndpoint(AwsClientBuilder builder) {
        endpoint ? builder.withEndpointConfiguration(new EndpointConfiguration(endpoint, region)) : builder.withRegion(region)
    }

    void startRDSCluster(String clusterId) {
        BasicAWSCredentials credentials = new BasicAWSCredentials(accessKeyId, secretKey)

        // A fresh client per call keeps the methods independent of one another and of call order.
        // The same build pattern repeats in every method below.
        AmazonRDSClient rds = AmazonRDSClient.builder()
        .with { regionOrEndpoint(it) }
        .withCredentials(new AWSStaticCredentialsProvider(credentials))
        .build()          

        StartDBClusterRequest request = new StartDBClusterRequest().withDBClusterIdentifier(clusterId)
        // This only asks AWS to begin starting the cluster; the method returns without waiting for
        // the cluster to become available.
        rds.startDBCluster(request)  
    }    

    void stopRDSCluster(String clusterId) {
        BasicAWSCredentials credentials = new BasicAWSCredentials(accessKeyId, secretKey)

        AmazonRDSClient rds = AmazonRDSClient.builder()
        .with { regionOrEndpoint(it) }
        .withCredentials(new AWSStaticCredentialsProvider(credentials))
        .build()          

        StopDBClusterRequest request = new StopDBClusterRequest().withDBClusterIdentifier(clusterId)
        rds.stopDBCluster(request)  
    }        

    void startDBInstanceAutomatedBackupsReplication(String instanceId) {
        BasicAWSCredentials credentials = new BasicAWSCredentials(accessKeyId, secretKey)

        AmazonRDSClient rds = AmazonRDSClient.builder()
        .with { regionOrEndpoint(it) }
        .withCredentials(new AWSStaticCredentialsProvider(credentials))
        .build()           

        // The value is sent as the source instance ARN, so callers must pass a full ARN here, not
        // a bare instance identifier.
        StartDBInstanceAutomatedBackupsReplicationRequest request = new StartDBInstanceAutomatedBackupsReplicationRequest().withSourceDBInstanceArn(instanceId)
        rds.startDBInstanceAutomatedBackupsReplication(request) 
    }        

    void startRDSInstance(String instanceId) {
        BasicAWSCredentials credentials = new BasicAWSCredentials(accessKeyId, secretKey)

        AmazonRDSClient rds = AmazonRDSClient.builder()
        .with { regionOrEndpoint(it) }
        .withCredentials(new AWSStaticCredentialsProvider(credentials))
        .build()           

        StartDBInstanceRequest request = new StartDBInstanceRequest().withDBInstanceIdentifier(instanceId)
        rds.startDBInstance(request)  
    }         

    void stopRDSInstance(String instanceId) {
        BasicAWSCredentials credentials = new BasicAWSCredentials(accessKeyId, secretKey)

        AmazonRDSClient rds = AmazonRDSClient.builder()
        .with { regionOrEndpoint(it) }
        .withCredentials(new AWSStaticCredentialsProvider(credentials))
        .build()         

        StopDBInstanceRequest request = new StopDBInstanceRequest().withDBInstanceIdentifier(instanceId)
        rds.stopDBInstance(request)  
    }  

    void createDBSnapshot(String instanceId, String snapshotName) {
        BasicAWSCredentials credentials = new BasicAWSCredentials(accessKeyId, secretKey)

        AmazonRDSClient rds = AmazonRDSClient.builder()
        .with { regionOrEndpoint(it) }
        .withCredentials(new AWSStaticCredentialsProvider(credentials))
        .build()           

        // snapshotName becomes the new snapshot's identifier and instanceId picks the instance to
        // copy. For example, ("db1", "db1-nightly") snapshots db1 under the name db1-nightly.
        CreateDBSnapshotRequest request = new CreateDBSnapshotRequest().withDBSnapshotIdentifier(snapshotName).withDBInstanceIdentifier(instanceId)
        rds.createDBSnapshot(request)  
    }                         

    void startInstance(String instanceId) {
        BasicAWSCredentials credentials = new BasicAWSCredentials(accessKeyId, secretKey)

        AmazonEC2Client ec2 = AmazonEC2Client.builder()
        .with { regionOrEndpoint(it) }
        .withCredentials(new AWSStaticCredentialsProvider(credentials))
        .build()

        // withInstanceIds takes varargs, so the single ID becomes a one-element list and only that
        // instance is affected. The same holds for the EC2 methods below.
        StartInstancesRequest request = new StartInstancesRequest().withInstanceIds(instanceId)
        ec2.startInstances(request)  
    }

    void restartInstance(String instanceId) {
        BasicAWSCredentials credentials = new BasicAWSCredentials(accessKeyId, secretKey)

        AmazonEC2Client ec2 = AmazonEC2Client.builder()
        .with { regionOrEndpoint(it) }
        .withCredentials(new AWSStaticCredentialsProvider(credentials))
        .build()

        // Reboots in place rather than issuing a stop then a start, so the instance does not pass
        // through the stopped state.
        RebootInstancesRequest request = new RebootInstancesRequest().withInstanceIds(instanceId)
        ec2.rebootInstances(request)  
    }                             

    void deleteInstance(String instanceId) {
        BasicAWSCredentials credentials = new BasicAWSCredentials(accessKeyId, secretKey)

        AmazonEC2Client ec2 = AmazonEC2Client.builder()
        .with { regionOrEndpoint(it) }
        .withCredentials(new AWSStaticCredentialsProvider(credentials))
        .build()

        // Termination is permanent, making this the most destructive call in the class.
        TerminateInstancesRequest request = new TerminateInstancesRequest().withInstanceIds(instanceId)
        ec2.terminateInstances(request)  
    }  

    void stopInstance(String instanceId) {
        BasicAWSCredentials credentials = new BasicAWSCredentials(accessKeyId, secretKey)

        AmazonEC2Client ec2 = AmazonEC2Client.builder()
        .with { regionOrEndpoint(it) }
        .withCredentials(new AWSStaticCredentialsProvider(credentials))
        .build()
        
        // No force flag is set, so the instance is left to shut down normally.
        StopInstancesRequest request = new StopInstancesRequest().withInstanceIds(instanceId)
        ec2.stopInstances(request)  
    } 

    void captureSnapshot(String description, String volumeId) {
        BasicAWSCredentials credentials = new BasicAWSCredentials(accessKeyId, secretKey)

        AmazonEC2Client ec2 = AmazonEC2Client.builder()
        .with { regionOrEndpoint(it) }
        .withCredentials(new AWSStaticCredentialsProvider(credentials))
        .build()   

        // The snapshot is taken of an EBS volume, not an instance, and the description is stored
        // on it as free text.
        CreateSnapshotRequest request = new CreateSnapshotRequest().withDescription(description).withVolumeId(volumeId)

        // The response, including the new snapshot ID, is dropped, so callers cannot tell which
        // snapshot was created.
        ec2.createSnapshot(request)  
    }             
}
