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
        println buffer; buffer.toString()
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
}
