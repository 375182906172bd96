package com.bradaria.plugins.sensu

import spock.lang.Shared
import spock.lang.Specification
import stubs.runner.Runner
import stubs.sensu.SensuServer

import java.nio.file.Files
import java.nio.file.Path

class SensuPluginsSpec extends Specification {

    @Shared SensuServer server = new SensuServer(0, 'secret')
    @Shared Path keys = Files.createTempDirectory('keys')
    int exitCode

    def setupSpec() {
        Files.createDirectories(keys.resolve('sensu'))
        Files.writeString(keys.resolve('sensu/key'), 'secret')
        Files.writeString(keys.resolve('sensu/wrong'), 'not-the-key')
    }

    def cleanupSpec() {
        server.stop()
    }

    String run(String... args) {
        def buffer = new ByteArrayOutputStream()
        def defaults = ['--keys', keys.toString(), '-P', "project.sensu.api_url=${server.url('default')}".toString(), 'api_key=keys/sensu/key']
        exitCode = Runner.run((args.take(2) + defaults + args.drop(2)) as String[], new PrintStream(buffer, true))
        buffer.toString()
    }

    def "the resource model builds nodes from the entities"() {
        given:
        def conn = new URL(server.url('default') + '/entities').openConnection()
        conn.requestMethod = 'POST'
        conn.doOutput = true
        conn.setRequestProperty('Authorization', 'Key secret')
        conn.outputStream.withWriter { it << '{"metadata":{"name":"web1"},"entity_class":"agent","user":"agent",' +
                '"system":{"hostname":"web1.local","os":"linux","platform_family":"debian","platform_version":"12",' +
                '"network":{"interfaces":[{"name":"eth0","mac":"aa:bb","addresses":["10.0.0.4/24","172.20.0.5/16"]}]}}}' }
        assert conn.responseCode == 201

        when:
        def out = run('ResourceModelSource', 'sensu-resource-model', "api_url=${server.url('default')}".toString())

        then:
        exitCode == 0
        out.contains('Node: web1 ')
        out.contains('hostname:172.20.0.5')
        out.contains('interface:eth0.addr.0:10.0.0.4')
        out.contains('description:debian 12')
        out.contains('tags=[default]')
    }

    def "the event step sends an event for the node's entity"() {
        when:
        def out = run('WorkflowNodeStep', 'sensu-event-step', 'check_name=cpu', 'check_output=cpu high',
                'check_status=2', '-N', 'entityName=db1', '-N', 'entityNameSpace=default')

        then:
        exitCode == 0
        out.contains('"output":"cpu high"')
        out.contains('"status":2')
    }

    def "the silence step silences a subscription's check and the delete step clears it"() {
        when:
        def created = run('WorkflowStep', 'sensu-silenced-step', 'check_name=cpu', 'subscription=linux',
                'entityNameSpace=default', 'expired=600', 'begin=2m')
        def deleted = run('WorkflowStep', 'sensu-delete-silenced-step', 'check_name=cpu', 'subscription=linux')
        def again = run('WorkflowStep', 'sensu-delete-silenced-step', 'check_name=cpu', 'subscription=linux')

        then:
        created.contains('"name":"linux:cpu"')
        created.contains('"expire":600')
        deleted.contains('Silence linux:cpu deleted')
        again.contains('Result: FAILURE reason=EventFormat')
    }

    def "the delete node step clears the silence of the node's entity"() {
        given:
        run('WorkflowStep', 'sensu-silenced-step', 'check_name=disk', 'subscription=entity:db1', 'entityNameSpace=default')

        when:
        def out = run('WorkflowNodeStep', 'sensu-delete-silenced-node-step', 'check_name=disk', '-N', 'entityName=db1')

        then:
        exitCode == 0
        out.contains('Silence entity:db1:disk deleted')
    }

    def "the create check step creates a check from its configuration"() {
        when:
        def out = run('WorkflowStep', 'sensu-create-check-step', 'check_name=mem', 'check_command=check-mem.sh',
                'check_subscriptions=linux,db', 'check_type=interval', 'check_interval=60', 'check_handlers=slack')

        then:
        exitCode == 0
        out.contains('"handlers":["slack"]')
        out.contains('"interval":60')
        out.contains('"command":"check-mem.sh"')
    }

    def "a bad begin duration fails the silence step"() {
        when:
        def out = run('WorkflowStep', 'sensu-silenced-step', 'check_name=cpu', 'subscription=linux',
                'entityNameSpace=default', 'begin=soon')

        then:
        exitCode == 1
        out.contains('Result: FAILURE reason=ParseDate')
    }

    def "a refused key fails the #provider with the server's message"() {
        when:
        def out = run(service, provider, 'check_name=cpu', 'subscription=linux', 'entityNameSpace=default',
                'api_key=keys/sensu/wrong', '-N', 'entityName=db1')

        then:
        exitCode == 1
        out.contains('Result: FAILURE reason=EventFormat message={"message":"unauthorized","code":16}')

        where:
        service            | provider
        'WorkflowStep'     | 'sensu-silenced-step'
        'WorkflowNodeStep' | 'sensu-event-step'
    }

    def "the event step sends each chosen handler as its own item"() {
        when:
        def out = run('WorkflowNodeStep', 'sensu-event-step', 'check_name=load', 'check_handlers=slack,pagerduty',
                '-N', 'entityName=db2', '-N', 'entityNameSpace=default')

        then:
        exitCode == 0
        out.contains('"handlers":["slack","pagerduty"]')
    }
}
