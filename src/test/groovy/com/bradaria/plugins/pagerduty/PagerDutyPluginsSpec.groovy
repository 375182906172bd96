package com.bradaria.plugins.pagerduty

import spock.lang.Shared
import spock.lang.Specification
import stubs.pagerduty.PagerDutyServer
import stubs.runner.Runner

import java.nio.file.Files
import java.nio.file.Path

class PagerDutyPluginsSpec extends Specification {

    static final String PLUGIN = 'Send Incident Output to Pagerduty'
    @Shared PagerDutyServer server = new PagerDutyServer(0, 'secret', 'INV1')
    @Shared Path keys = Files.createTempDirectory('keys')
    static final List<String> CAPTURE = ['filterName=Disk', 'regexPattern=used=(\\d+)%', 'logOutputSettings=Last 5',
                                         '--log', 'checking /', '--log', 'used=93%']

    def setupSpec() {
        Files.createDirectories(keys.resolve('pd'))
        Files.writeString(keys.resolve('pd/key'), 'secret')
        Files.writeString(keys.resolve('pd/wrong'), 'not-the-key')
    }

    def cleanupSpec() {
        server.stop()
    }

    String run(String... args) {
        def buffer = new ByteArrayOutputStream()
        def defaults = ['--keys', keys.toString(), '-G', 'apiKey=keys/pd/key', '-G', "apiUrl=${server.url()}".toString()]
        Runner.run((args.take(2) + defaults + args.drop(2)) as String[], new PrintStream(buffer, true))
        buffer.toString()
    }

    def "the output capture filter keeps the pattern match and the last lines of the step"() {
        when:
        def out = run(['LogFilter', 'pagerduty-incident-output-capture'] + CAPTURE as String[])

        then:
        out.contains('.pluginName = Disk')
        out.contains('.patternMatch = 93')
        out.contains('.logOutput = checking /\nused=93%')
        out.contains('.status = Success')
        out.contains('Result: SUCCESS')
    }

    def "the lifecycle plug-in sends the execution and the captured output to the invocation"() {
        when:
        def out = run(['ExecutionLifecycle', PLUGIN, '--filter', 'pagerduty-incident-output-capture', '-D', 'job.id=j1',
                       '-D', 'job.name=cleanup', '-D', 'job.execid=7',
                       '-D', 'option.pd_internal_integration_value_invocation_id=INV1'] + CAPTURE as String[])
        def execution = server.execution('INV1', '7')
        def output = execution.getAsJsonArray('log_filter_outputs')[0].asJsonObject

        then:
        out.contains('After job: successful=true')
        execution.get('job_name').asString == 'cleanup'
        execution.get('is_successful').asBoolean
        execution.getAsJsonArray('step_definitions')[0].asJsonObject.get('stepctx').asString == '1'
        output.get('pattern_match').asString == '93'
        output.get('plugin_name').asString == 'Disk'
        output.get('job_id').asString == 'j1'
        output.get('status').asString == 'success'
        output.get('output_type').asString == 'workflow_step'
    }

    def "a job without an invocation id sends nothing and says so"() {
        when:
        def out = run('ExecutionLifecycle', PLUGIN, '-D', 'job.execid=8')

        then:
        out.contains('has not received appropriate PagerDuty arguments')
        server.execution('INV1', '8') == null
    }

    def "a refused key is logged and the job goes on"() {
        when:
        def out = run('ExecutionLifecycle', PLUGIN, '-G', 'apiKey=keys/pd/wrong', '-D', 'job.execid=9',
                '-D', 'option.pd_internal_integration_value_invocation_id=INV1')

        then:
        out.contains('Failed to send execution start automation feedback to PagerDuty IR. Error : Failed to call PagerDuty IR API. Response: 401')
        out.contains('Result: SUCCESS')
        server.execution('INV1', '9') == null
    }
}
