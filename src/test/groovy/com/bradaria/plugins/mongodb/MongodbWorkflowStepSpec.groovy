package com.bradaria.plugins.mongodb

import spock.lang.AutoCleanup
import spock.lang.Shared
import spock.lang.Specification
import stubs.mongodb.LocalMongoServer
import stubs.runner.Runner

import java.nio.file.Files

class MongodbWorkflowStepSpec extends Specification {

    @Shared @AutoCleanup('stop')
    LocalMongoServer server = new LocalMongoServer(0)
    int exitCode

    String run(String command, String... extra) {
        def buffer = new ByteArrayOutputStream()
        def args = ['WorkflowStep', 'mongodb', 'mongoType=MongoDB', 'mongoHost=localhost',
                    "mongoPort=${server.port}", 'mongoDatabase=demo', "mongoCommand=${command}", *extra]
        exitCode = Runner.run(args as String[], new PrintStream(buffer, true))
        buffer.toString()
    }

    def "inserts a document and finds it again"() {
        when:
        def insert = run('{insert: "events", documents: [{name: "deploy", status: "ok"}]}')
        def find = run('{find: "events", filter: {name: "deploy"}}')

        then:
        insert.contains('"n": 1')
        find.contains('"status": "ok"')
        find.contains('Result: SUCCESS')
    }

    def "a malformed command ends in the step's failure reason"() {
        when:
        def out = run('{inserts: "events", documents: [{name: "x"}]}')

        then:
        exitCode == 1
        out.contains('Result: FAILURE reason=CommandExecutionError')
    }

    def "a password holding reserved URI characters reaches the server's authentication"() {
        given:
        def keys = Files.createTempDirectory('keys')
        Files.writeString(keys.resolve('pw'), 'p@ss:w/rd%')

        when:
        def out = run('{find: "events"}', '--keys', keys.toString(), 'mongoUser=admin', 'passwordStoragePath=keys/pw')

        then:
        exitCode == 1
        out.contains('Result: FAILURE reason=CredentialsError')
    }
}
