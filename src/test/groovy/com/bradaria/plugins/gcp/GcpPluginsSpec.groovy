package com.bradaria.plugins.gcp

import groovy.json.JsonOutput
import spock.lang.Shared
import spock.lang.Specification
import stubs.gcp.GcpServer
import stubs.runner.Runner

import java.nio.file.Files
import java.nio.file.Path
import java.security.KeyPairGenerator

class GcpPluginsSpec extends Specification {

    static final String ZONE = 'projects/demo/zones/us-east1-b'
    @Shared GcpServer server = new GcpServer(0)
    @Shared Path keys = Files.createTempDirectory('keys')
    int exitCode

    def setupSpec() {
        System.setProperty('gcp.root_url', server.url())
        def pair = KeyPairGenerator.getInstance('RSA').with { initialize(2048); generateKeyPair() }
        String pem = "-----BEGIN PRIVATE KEY-----\n${pair.private.encoded.encodeBase64()}\n-----END PRIVATE KEY-----\n"
        Files.createDirectories(keys.resolve('gcp'))
        Files.writeString(keys.resolve('gcp/key.json'), JsonOutput.toJson([type: 'service_account', project_id: 'demo',
                private_key_id: 'k1', private_key: pem, client_email: 'runner@demo.iam.gserviceaccount.com',
                client_id: '1', token_uri: server.url() + 'token']))
    }

    def cleanupSpec() {
        System.clearProperty('gcp.root_url')
        server.stop()
    }

    String run(Map opts = [:], String... args) {
        def buffer = new ByteArrayOutputStream()
        def defaults = ['--keys', keys.toString()] + (opts.bare ? [] :
                ['-F', 'gcp.project_Id=demo', '-F', 'gcp.zone=us-east1-b', '-F', 'gcp.access_key_path=keys/gcp/key.json'])
        exitCode = Runner.run((args.take(2) + defaults + args.drop(2)) as String[], new PrintStream(buffer, true))
        buffer.toString()
    }

    def vm(String name, String status, String zone = ZONE) {
        server.add("$zone/instances", JsonOutput.toJson([name: name, status: status, kind: 'compute#instance',
                networkInterfaces: [[accessConfigs: [[natIP: '203.0.113.7']]]]]))
    }

    String state(String path, String field = 'status') {
        server.get(path)?.get(field)?.asString
    }

    def "#service #provider #action the instance"() {
        given:
        vm(name, before)

        when:
        def out = run(service, provider, "instanceName=$name", '-N', "instanceName=$name")

        then:
        exitCode == 0
        out.contains('Result: SUCCESS')
        server.operations().contains("$action $ZONE/instances/$name".toString())
        state("$ZONE/instances/$name") == after

        where:
        service            | provider              | name   | before       | action   | after
        'WorkflowStep'     | 'Gcp-vm-start-step'   | 'vm-1' | 'TERMINATED' | 'start'  | 'RUNNING'
        'WorkflowNodeStep' | 'Gcp-vm-start-step'   | 'vm-2' | 'TERMINATED' | 'start'  | 'RUNNING'
        'WorkflowNodeStep' | 'Gcp-vm-stop-step'    | 'vm-3' | 'RUNNING'    | 'stop'   | 'TERMINATED'
        'WorkflowStep'     | 'Gcp-vm-restart-step' | 'vm-4' | 'RUNNING'    | 'reset'  | 'RUNNING'
        'WorkflowNodeStep' | 'Gcp-vm-restart-step' | 'vm-5' | 'RUNNING'    | 'reset'  | 'RUNNING'
        'WorkflowStep'     | 'Gcp-vm-delete-step'  | 'vm-6' | 'RUNNING'    | 'delete' | null
        'WorkflowNodeStep' | 'Gcp-vm-Delete-step'  | 'vm-7' | 'RUNNING'    | 'delete' | null
    }

    def "the plug-in group's project, zone and key reach the stop step"() {
        given:
        vm('vm-g', 'RUNNING', 'projects/demo/zones/us-west1-a')

        when:
        run('WorkflowNodeStep', 'Gcp-vm-stop-step', '-N', 'instanceName=vm-g', '-G', 'projectId=demo',
                '-G', 'zone=us-west1-a', '-G', 'secretKey=keys/gcp/key.json', bare: true)

        then:
        exitCode == 0
        state('projects/demo/zones/us-west1-a/instances/vm-g') == 'TERMINATED'
    }

    def "the compute resource model makes nodes from the zone's instances"() {
        given:
        vm('web-1', 'RUNNING', 'projects/demo/zones/europe-west1-b')

        when:
        def out = run('ResourceModelSource', 'gcp-compute-instances', 'projectId=demo', 'zone=europe-west1-b',
                'accessKey=keys/gcp/key.json', bare: true)

        then:
        exitCode == 0
        out.contains('Node: web-1 ')
        out.contains('natIP:203.0.113.7')
        out.contains('tags=[running, gcpcompute]')
    }

    def "the compute resource model keeps running instances, takes the tag's username and lists an empty zone"() {
        given:
        String zone = 'projects/demo/zones/asia-east1-a'
        server.add("$zone/instances", JsonOutput.toJson([name: 'app-1', status: 'RUNNING', kind: 'compute#instance',
                networkInterfaces: [], tags: [owner: [team: 'ops', username: 'alice']]]))
        server.add("$zone/instances", JsonOutput.toJson([name: 'app-2', status: 'RUNNING', kind: 'compute#instance',
                networkInterfaces: [], tags: [owner: [username: 'bob', team: 'ops']]]))
        vm('app-3', 'TERMINATED', zone)

        when:
        def out = run('ResourceModelSource', 'gcp-compute-instances', 'projectId=demo', 'zone=asia-east1-a',
                'accessKey=keys/gcp/key.json', 'customAttributesFromDefinedTag=owner', 'filterRunningInstances=true', bare: true)
        def empty = run('ResourceModelSource', 'gcp-compute-instances', 'projectId=demo', 'zone=asia-east1-c',
                'accessKey=keys/gcp/key.json', bare: true)

        then:
        out.contains('Node: app-1 ') && out.contains('username:alice')
        out.contains('Node: app-2 ') && out.contains('username:bob')
        !out.contains('app-3')
        exitCode == 0
        !empty.contains('Node: ')
    }

    def "a GKE failure reaches the result with its message"() {
        when:
        def out = run('ResourceModelSource', 'gcp-gke-clusters', 'projectId=demo', 'zones=us-east1-b',
                'secretKey=keys/gcp/none', bare: true)

        then:
        exitCode == 1
        out.contains('Error listing GKE Clusters: ')
        !out.contains('Could not find matching constructor')
    }

    def "the GKE resource model makes nodes from the clusters"() {
        given:
        server.add('projects/demo/locations/us-east1-b/clusters', '{"name":"c1","endpoint":"10.0.0.9","location":"us-east1-b"}')

        when:
        def out = run('ResourceModelSource', 'gcp-gke-clusters', 'projectId=demo', 'zones=us-east1-b',
                'secretKey=keys/gcp/key.json', bare: true)

        then:
        exitCode == 0
        out.contains('Node: c1 ')
        out.contains('kubernetes-cluster-endpoint:10.0.0.9')
        out.contains('GCP-GKE:project-id:demo')
    }

    def "the health check reports a stopped instance unhealthy"() {
        given:
        vm('vm-h', 'TERMINATED')

        when:
        def out = run('NodeHealth', 'gcp-vm-health-check', 'projectId=demo', 'zone=us-east1-b',
                'keyPath=keys/gcp/key.json', '-N', 'instanceName=vm-h', bare: true)

        then:
        exitCode == 0
        out.contains('Health: UNHEALTHY GCP state: TERMINATED')
    }

    def "the snapshot step snapshots the disk"() {
        given:
        server.add("$ZONE/disks", '{"name":"disk-s"}')

        when:
        run('WorkflowStep', 'Gcp-vm-capture-snapshot-step', 'Instance Name=disk-s', 'Snapshot Name=snap-1')

        then:
        exitCode == 0
        state('projects/demo/global/snapshots/snap-1', 'sourceDisk').endsWith("$ZONE/disks/disk-s")
    }

    def "#service updates the autoscaling policy"() {
        given:
        server.add("$ZONE/autoscalers", JsonOutput.toJson([name: name, autoscalingPolicy: [maxNumReplicas: 2]]))

        when:
        run(service, 'Gcp-vm-Update-Autoscaling-policy-step', 'maxNumReplicas=5', 'cpuUtilizationTarget=0.6',
                "instanceName=$name", '-N', "instanceName=$name")

        then:
        exitCode == 0
        with(server.get("$ZONE/autoscalers/$name").getAsJsonObject('autoscalingPolicy')) {
            get('maxNumReplicas').asInt == 5
            getAsJsonObject('cpuUtilization').get('utilizationTarget').asDouble == 0.6d
            get('mode').asString == 'ON'
        }

        where:
        service            | name
        'WorkflowStep'     | 'group-1'
        'WorkflowNodeStep' | 'group-2'
    }

    def "#service restarts the SQL instance"() {
        given:
        server.add('projects/demo/instances', JsonOutput.toJson([name: name, state: 'STOPPED']))

        when:
        run(service, 'Gcp-sql-instance-restart-step', "sqlInstanceName=$name", '-N', "sqlInstanceName=$name")

        then:
        exitCode == 0
        server.operations().contains("restart projects/demo/instances/$name".toString())
        state("projects/demo/instances/$name", 'state') == 'RUNNABLE'

        where:
        service            | name
        'WorkflowStep'     | 'db-1'
        'WorkflowNodeStep' | 'db-2'
    }

    def "the create step makes an instance from the disk"() {
        given:
        server.add("$ZONE/disks", '{"name":"disk-c"}')

        when:
        run('WorkflowStep', 'Gcp-create-resource-step', 'instanceName=vm-new', 'diskName=disk-c', 'machineType=e2-small')

        then:
        exitCode == 0
        state("$ZONE/instances/vm-new") == 'RUNNING'
        state("$ZONE/instances/vm-new", 'machineType') == 'zones/us-east1-b/machineTypes/e2-small'
    }

    def "the audit trail step logs its records"() {
        when:
        def out = run('WorkflowStep', 'Gcp-cloud-audit-trail-logs-step', 'logName=activity')

        then:
        exitCode == 0
        out.contains('Started capturing snapshot after')
    }

    def "the VPC log step turns on the subnet's flow logs"() {
        given:
        server.add('projects/demo/regions/us-east1/subnetworks', '{"name":"sub-1","fingerprint":"fp-0"}')

        when:
        run('WorkflowStep', 'Gcp-Configure-Vpc-Log-Instance-Step', 'subnetZone=us-east1', 'subnetName=sub-1')

        then:
        exitCode == 0
        server.get('projects/demo/regions/us-east1/subnetworks/sub-1').getAsJsonObject('logConfig').get('enable').asBoolean
    }

    def "the peering step peers the network"() {
        given:
        server.add('projects/demo/global/networks', '{"name":"net-1"}')

        when:
        run('WorkflowStep', 'Gcp-enable-vpc-network-peering-step', 'network=net-1', 'connectionName=peer-1',
                'peerNetwork=projects/other/global/networks/net-2')

        then:
        exitCode == 0
        with(server.get('projects/demo/global/networks/net-1').getAsJsonArray('peerings')[0].asJsonObject) {
            get('name').asString == 'peer-1'
            get('network').asString == 'projects/other/global/networks/net-2'
        }
    }

    def "an unknown instance fails the step with Google's not-found error"() {
        when:
        def out = run('WorkflowStep', 'Gcp-vm-start-step', 'instanceName=ghost', 'zone=mars-1-a')

        then:
        exitCode == 1
        out.contains('Result: FAILURE reason=GoogleJsonResponseException')
        out.contains("The resource 'projects/demo/zones/mars-1-a/instances/ghost' was not found")
    }

    def "a missing key fails the step with KeyStorage"() {
        when:
        def out = run('WorkflowStep', 'Gcp-vm-start-step', 'instanceName=vm-1', 'accessKey=keys/gcp/none')

        then:
        exitCode == 1
        out.contains('Result: FAILURE reason=KeyStorage')
    }

    def "a step without a zone fails with AuthenticationError"() {
        when:
        def out = run('WorkflowStep', 'Gcp-vm-start-step', 'instanceName=vm-1', 'projectId=demo',
                'accessKey=keys/gcp/key.json', bare: true)

        then:
        exitCode == 1
        out.contains('Result: FAILURE reason=AuthenticationError message=Zone must be set')
    }
}
