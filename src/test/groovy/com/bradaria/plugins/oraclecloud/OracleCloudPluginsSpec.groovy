package com.bradaria.plugins.oraclecloud

import spock.lang.Shared
import spock.lang.Specification
import stubs.oracle.OciServer
import stubs.runner.Runner

import java.nio.file.Files
import java.nio.file.Path
import java.security.KeyPairGenerator

class OracleCloudPluginsSpec extends Specification {

    static final String C = 'ocid1.compartment.oc1..test'
    @Shared OciServer server = new OciServer(0)
    @Shared Path keys = Files.createTempDirectory('keys')
    @Shared String subnet = server.addSubnet(C, '10.0.0.0/24')
    int exitCode

    def setupSpec() {
        def generator = KeyPairGenerator.getInstance('RSA')
        generator.initialize(2048)
        String pem = '-----BEGIN PRIVATE KEY-----\n' + Base64.mimeEncoder.encodeToString(generator.generateKeyPair().private.encoded) +
                '\n-----END PRIVATE KEY-----\n'
        Files.createDirectories(keys.resolve('oci'))
        Files.writeString(keys.resolve('oci/key.pem'), pem)
    }

    def cleanupSpec() {
        server.stop()
    }

    String run(String... args) {
        def buffer = new ByteArrayOutputStream()
        def defaults = ['--keys', keys.toString(), 'tenantId=ocid1.tenancy.oc1..test', 'userId=ocid1.user.oc1..test',
                        'fingerprint=20:3b:97:13:55:1c:5b:0d:d3:37:d8:50:4e:c5:3a:34', 'privateKey=keys/oci/key.pem',
                        'region=us-ashburn-1', "endpoint=${server.url()}".toString()]
        exitCode = Runner.run((args.take(2) + defaults + args.drop(2)) as String[], new PrintStream(buffer, true))
        buffer.toString()
    }

    def "the resource model builds nodes from the running instances"() {
        given:
        String id = server.addInstance(C, 'web1', subnet, 'RUNNING')
        server.addInstance(C, 'db1', subnet, 'STOPPED')

        when:
        def out = run('ResourceModelSource', 'oracle-cloud-resource-model', "compartmentId=$C".toString(), 'filterRunningInstances=true')

        then:
        exitCode == 0
        out.contains("Node: web1 ")
        out.contains("id:$id")
        out.contains('nic:0:privateIp:10.0.0.')
        out.contains('OracleVM')
        !out.contains('Node: db1 ')
    }

    def "the resource model reads the instances past the first page"() {
        given:
        ['p1', 'p2', 'p3'].each { server.addInstance('ocid1.compartment.oc1..paged', it, subnet, 'RUNNING') }

        when:
        def out = run('ResourceModelSource', 'oracle-cloud-resource-model', 'compartmentId=ocid1.compartment.oc1..paged')

        then:
        exitCode == 0
        out.contains('Node: p3 ')
    }

    def "the restart step resets the instance"() {
        given:
        String id = server.addInstance(C, 'app1', subnet, 'RUNNING')

        when:
        def out = run('WorkflowStep', 'oracle-vm-restart-step', "instanceId=$id".toString())

        then:
        out.contains('Result: SUCCESS')
        server.instances[id].get('lastAction').asString == 'RESET'
    }

    def "the start node step starts the node's instance"() {
        given:
        String id = server.addInstance(C, 'app2', subnet, 'STOPPED')

        when:
        def out = run('WorkflowNodeStep', 'oracle-vm-start-step', '-N', "id=$id".toString())

        then:
        out.contains('Result: SUCCESS')
        server.instances[id].get('lifecycleState').asString == 'RUNNING'
    }

    def "the create step launches an instance from an image in the subnet"() {
        when:
        def out = run('WorkflowStep', 'oracle-create-resource-from-existing-step', 'availabilityDomain=Uocm:PHX-AD-1',
                'displayName=batch1', "compartmentId=$C".toString(), 'shape=VM.Standard.E4.Flex',
                'imageId=ocid1.image.oc1..img', "subnetId=$subnet".toString())

        then:
        out.contains('Result: SUCCESS')
        server.instances.values().find { it.get('displayName').asString == 'batch1' }.get('imageId').asString == 'ocid1.image.oc1..img'
    }

    def "the autoscaling step schedules the instance pool"() {
        given:
        String pool = server.addInstancePool(C)

        when:
        def out = run('WorkflowStep', 'oracle-create-auto-scaling-step', "compartmentId=$C".toString(), 'autoScalingName=nightly',
                'scheduleExpression=0 15 10 ? * *', "instancePoolId=$pool".toString())

        then:
        out.contains('Result: SUCCESS')
        def config = server.autoScalingConfigurations.values().first()
        config.getAsJsonObject('resource').get('id').asString == pool
        config.getAsJsonArray('policies')[0].getAsJsonObject('executionSchedule').get('expression').asString == '0 15 10 ? * *'
    }

    def "the snapshot step snapshots the file system"() {
        given:
        String fs = server.addFileSystem(C)

        when:
        def out = run('WorkflowStep', 'oracle-create-instance-snapshot-step', "fileSystemId=$fs".toString(), 'snapshotName=daily')

        then:
        out.contains('Result: SUCCESS')
        server.snapshots.values().any { it.get('fileSystemId').asString == fs && it.get('name').asString == 'daily' }
    }

    def "the flow logs step enables the subnet's flow logs"() {
        given:
        String group = server.addLogGroup(C)

        when:
        def out = run('WorkflowStep', 'oracle-enable-vpc-flowlogs-step', 'logName=subnet-flows', "compartmentId=$C".toString(),
                "subnetId=$subnet".toString(), "logGroupId=$group".toString())

        then:
        out.contains('Result: SUCCESS')
        server.logs[server.subnets[subnet].get('flowLogId').asString].get('displayName').asString == 'subnet-flows'
    }

    def "an unknown instance fails the restart step with the service's error"() {
        when:
        def out = run('WorkflowStep', 'oracle-vm-restart-step', 'instanceId=ocid1.instance.oc1..gone')

        then:
        exitCode == 1
        out.contains('Result: FAILURE reason=BmcException')
        out.contains('NotAuthorizedOrNotFound')
    }

    def "a private key missing from key storage fails the step"() {
        when:
        def out = run('WorkflowStep', 'oracle-vm-restart-step', 'instanceId=x', 'privateKey=keys/oci/none.pem')

        then:
        exitCode == 1
        out.contains('Result: FAILURE reason=StorageException')
    }
}
