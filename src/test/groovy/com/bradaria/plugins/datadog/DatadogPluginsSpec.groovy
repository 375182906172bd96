/*
 * Runs the Datadog health check and incident steps through the stub Runner against a local stub
 * Datadog server that knows two hosts and accepts one api/app key pair. The keys are plug-in group
 * values naming files in a temporary key-storage directory. run() points a step at the stub either
 * through its ddClientApiUrl property or through the plug-in group's apiUrl. The features cover
 * the health verdict per host and an incident's create-then-update sequence. They also cover how
 * refused keys, unknown incidents, a blank key and an unreachable URL map to failure reasons.
 */
package com.bradaria.plugins.datadog

import com.google.gson.JsonParser
import spock.lang.Shared
import spock.lang.Specification
import stubs.datadog.DatadogServer
import stubs.runner.Runner

import java.nio.file.Files
import java.nio.file.Path

class DatadogPluginsSpec extends Specification {

    /**
     * The stub accepts only the pair 'api'/'app', and setupSpec writes files holding those two
     * strings.
     */
    @Shared DatadogServer server = new DatadogServer(0, 'api', 'app')
    @Shared Path keys = Files.createTempDirectory('keys')
    int exitCode

    def setupSpec() {
        Files.createDirectories(keys.resolve('dd'))
        Files.writeString(keys.resolve('dd/api'), 'api')
        Files.writeString(keys.resolve('dd/app'), 'app')
        server.putHost(JsonParser.parseString('{"name":"web1","up":true,"metrics":{"cpu":12.5,"iowait":0.4,"load":0.8}}').asJsonObject)
        // db1 is down and has an agent check in ERROR. The verdict reported therefore depends on
        // healthCheckAgent, as the table below shows.
        server.putHost(JsonParser.parseString('{"name":"db1","up":false,"metrics":{"cpu":1,"iowait":0,"load":0},' +
                '"meta":{"agent_checks":[["ntp","ntp","db1","ERROR","timeout"]]}}').asJsonObject)
    }

    def cleanupSpec() {
        server.stop()
    }

    String run(Map opts = [:], String... args) {
        def buffer = new ByteArrayOutputStream()
        // With groupUrl: true, the URL goes in as a plug-in group setting rather than a step
        // property, which tests the second route to the stub.
        def url = opts.groupUrl ? ['-G', "apiUrl=${server.url()}"] : ["ddClientApiUrl=${server.url()}"]
        def defaults = (['--keys', keys.toString(), *url, '-G', 'api_key=keys/dd/api', '-G', 'app_key=keys/dd/app'])*.toString()
        // The feature's own args come after the defaults. A later '-G app_key=...' therefore
        // replaces the default key in the runs below.
        exitCode = Runner.run((args.take(2) + defaults + args.drop(2)) as String[], new PrintStream(buffer, true))
        buffer.toString()
    }

    def "the health check reports a node from its Datadog host"() {
        expect:
        run('NodeHealth', 'datadog-health-check', '-N', "nodename=${node}".toString(), "healthCheckAgent=${agent}".toString())
                .contains(health)

        where:
        node   | agent | health
        'web1' | false | 'Health: HEALTHY {healthcheck.cpu=12.5'
        'db1'  | false | 'Health: UNHEALTHY Host is down'
        'db1'  | true  | 'Health: UNHEALTHY Agent Check Failed'
        'web9' | false | 'Health: UNKNOWN Unknown'
    }

    /**
     * Giving the api key's path as the app key makes a pair the stub refuses. The health check
     * then reports UNKNOWN with the API's message instead of failing.
     */
    def "the health check is unknown when the API refuses the key"() {
        expect:
        run('NodeHealth', 'datadog-health-check', '-N', 'nodename=web1', '-G', 'app_key=keys/dd/api')
                .contains('Health: UNKNOWN API returns an error:Forbidden')
    }

    def "the plug-in group's Site URL reaches the #provider"() {
        expect:
        run(service, provider, '-N', 'nodename=web1', 'title=Disk full', groupUrl: true).contains(result)

        where:
        service        | provider                  | result
        'NodeHealth'   | 'datadog-health-check'    | 'Health: HEALTHY'
        'WorkflowStep' | 'datadog-create-incident' | 'Result: SUCCESS'
    }

    def "an incident is created, then its state and severity are changed, then its title alone"() {
        when:
        def created = run('WorkflowStep', 'datadog-create-incident', 'title=Disk full', 'severity=SEV-2', 'state=active', 'id=user-7')
        // The create step prints the new id as data.dd_incident_id, and the regex captures it for
        // the two updates.
        String id = (created =~ /data\.dd_incident_id = (\S+)/)[0][1]

        then:
        exitCode == 0
        with(server.incident(id)) {
            get('title').asString == 'Disk full'
            // The fields are compared as a JSON string, so the assertion also depends on severity
            // coming before state.
            getAsJsonObject('fields').toString() == '{"severity":{"type":"dropdown","value":"SEV-2"},"state":{"type":"dropdown","value":"active"}}'
        }

        when:
        run('WorkflowStep', 'datadog-update-status', "id=${id}".toString(), 'severity=SEV-1', 'state=resolved', 'impacted=true')

        then:
        exitCode == 0
        with(server.incident(id)) {
            get('customer_impacted').asBoolean
            getAsJsonObject('fields').toString() == '{"severity":{"type":"dropdown","value":"SEV-1"},"state":{"type":"dropdown","value":"resolved"}}'
        }

        when:
        run('WorkflowStep', 'datadog-update-status', "id=${id}".toString(), 'title=Disk fixed', 'impacted=true')

        then:
        exitCode == 0
        // Only title and impacted are given in this run, and the stored title changes.
        server.incident(id).get('title').asString == 'Disk fixed'
    }

    def "a refused key, an unknown incident or no keys end in the step's failure reason"() {
        expect:
        run(args as String[]).contains(result)
        exitCode == 1

        where:
        args                                                                                       | result
        // The app key sent as the api key is refused with Forbidden. The step reports this as
        // EventFormat, with the API's body as the message.
        ['WorkflowStep', 'datadog-create-incident', 'title=x', '-G', 'api_key=keys/dd/app']        | 'reason=EventFormat message={"errors":["Forbidden"]}'
        ['WorkflowStep', 'datadog-update-status', 'id=99', 'impacted=false']                       | 'reason=EventFormat message={"errors":["Not found"]}'
        // A blank api_key gives AuthenticationError instead of an API reply.
        ['WorkflowStep', 'datadog-update-status', 'id=1', 'impacted=false', '-G', 'api_key=']      | 'reason=AuthenticationError'
        // Nothing answers on loopback port 1 here, so the request fails to connect, which is
        // reported as ConnectionError.
        ['WorkflowStep', 'datadog-create-incident', 'title=x', "ddClientApiUrl=http://127.0.0.1:1"] | 'reason=ConnectionError'
    }
}
