/*
 * Runs the iterate-script-until-success step through the stub Runner and checks how often it
 * retries and how it fails when the script never succeeds.
 */
package com.bradaria.plugins.steps

import spock.lang.Specification
import stubs.runner.Runner

import java.nio.file.Files

class IterateScriptUntilSuccessPluginSpec extends Specification {

    String run(String... args) {
        def buffer = new ByteArrayOutputStream()
        exitCode = Runner.run(args, new PrintStream(buffer, true))
        buffer.toString()
    }
    int exitCode

    def "retries the script until it exits 0"() {
        given:
        def counter = Files.createTempFile('count', '.txt')

        // Each iteration appends a line to counter, and the script exits 0 once the file has 3
        // lines, so exactly 3 runs are expected; \$ leaves the substitution to the shell, and
        // retriesDelay=0 avoids waiting.
        when:
        def out = run('WorkflowStep', 'iterate-script-until-success-plugin', 'retries=5', 'retriesDelay=0',
                "script=echo x >> ${counter}; [ \$(wc -l < ${counter}) -ge 3 ]".toString())

        then:
        exitCode == 0
        out.contains('Script ran successfully')
        Files.readAllLines(counter).size() == 3
    }

    def "a script that always fails ends in the step's failure"() {
        when:
        def out = run('WorkflowStep', 'iterate-script-until-success-plugin', 'retries=2', 'retriesDelay=0',
                'script=exit 3', 'printIterationData=true')

        then:
        exitCode == 1
        out.contains('Running iteration 1')
        out.contains('Result: FAILURE reason=ConfigurationFailure message=Max number of iterations reached')
    }
}
