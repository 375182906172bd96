/*
 * Drives the AWS RDS and EC2 snapshot steps through the stub Runner against a local stub AWS
 * server. The stub accepts one access key, and the secret key sits in a temporary key-storage
 * directory. Each feature runs one step and checks its output, its exit code and the stub's
 * resulting state. The server's clusters, instances and volumes are shared across features, so
 * later features see the changes earlier ones made.
 */
package com.bradaria.plugins.aws

import spock.lang.Shared
import spock.lang.Specification
import stubs.aws.AwsServer
import stubs.runner.Runner

import java.nio.file.Files
import java.nio.file.Path

class AwsPluginsSpec extends Specification {

    /**
     * The stub accepts only 'AKIDEXAMPLE'. run() passes it as the project access key, so a step
     * given AKIDWRONG is refused.
     */
    @Shared AwsServer server = new AwsServer(0, 'AKIDEXAMPLE')
    @Shared Path keys = Files.createTempDirectory('keys')
    int exitCode

    def setupSpec() {
        System.setProperty('aws.java.v1.disableDeprecationAnnouncement', 'true')
        Files.createDirectories(keys.resolve('aws'))
        // The secret is stored at keys/aws/secret under the temporary directory, matching
        // project.aws.secret_key_path in run().
        Files.writeString(keys.resolve('aws/secret'), 'made-up-secret')
        server.clusters.putAll(aurora: 'stopped', reports: 'available')
        server.instances.putAll(db1: 'stopped', db2: 'available')
        server.volumes.put('vol-1', 8)
    }

    def cleanupSpec() {
        server.stop()
    }

    String run(String... args) {
        def buffer = new ByteArrayOutputStream()
        def defaults = ['--keys', keys.toString(), '-F', "aws.endpoint=${server.url()}".toString(), '-F', 'aws.region=us-east-1',
                        '-P', 'project.aws.access_key=AKIDEXAMPLE', '-P', 'project.aws.secret_key_path=keys/aws/secret']
        // The first two args, service and provider, stay first; then come the defaults, then the
        // feature's own options. For example, run('WorkflowStep', 'x', 'a=1') yields
        // ['WorkflowStep', 'x', '--keys', ..., 'a=1'], so a feature's accessKeyId or secretKey
        // follows the project values.
        exitCode = Runner.run((args.take(2) + defaults + args.drop(2)) as String[], new PrintStream(buffer, true))
        buffer.toString()
    }

    def "the cluster start step starts a stopped cluster"() {
        when:
        def out = run('WorkflowStep', 'aws-rds-cluster-start-step', 'clusterName=aurora')

        then:
        exitCode == 0
        out.contains('RDS cluster started after')
        // aurora starts out stopped in setupSpec, so this state can only come from the step.
        server.clusters.aurora == 'available'
    }

    def "the cluster stop step stops an available cluster"() {
        when:
        def out = run('WorkflowStep', 'aws-rds-cluster-stop-step', 'clusterId=reports')

        then:
        exitCode == 0
        out.contains('RDS cluster stopped after')
        server.clusters.reports == 'stopped'
    }

    def "the instance start step starts a stopped instance"() {
        when:
        def out = run('WorkflowStep', 'aws-rds-instance-start-step', 'awsRdsInstance=db1')

        then:
        exitCode == 0
        out.contains('RDS instance started after')
        server.instances.db1 == 'available'
    }

    def "the instance snapshot step snapshots an instance under the given name"() {
        when:
        def out = run('WorkflowStep', 'aws-rds-instance-capture-snapshot-step', 'awsRdsInstance=db2', 'snapshotName=db2-nightly')

        then:
        exitCode == 0
        out.contains('RDS instance snapshot captured after')
        server.dbSnapshots['db2-nightly'] == 'db2'
    }

    def "the VM snapshot step snapshots a volume with the snapshot name as description"() {
        when:
        def out = run('WorkflowStep', 'aws-vm-capture-snapshot-step', 'volumeId=vol-1', 'snapshotName=before upgrade')

        then:
        exitCode == 0
        out.contains('Snapshot captured after')
        server.snapshots.values().contains(new AwsServer.Snapshot('vol-1', 'before upgrade'))
    }

    def "an unknown cluster fails the start step with the SDK's exception"() {
        when:
        def out = run('WorkflowStep', 'aws-rds-cluster-start-step', 'clusterName=nope')

        then:
        exitCode == 1
        // The reason shown is the SDK exception's class name, and the message is its text.
        out.contains('Result: FAILURE reason=DBClusterNotFoundException message=DBCluster nope not found.')
        !out.contains('started after')
    }

    def "a refused access key fails the snapshot step"() {
        when:
        def out = run('WorkflowStep', 'aws-vm-capture-snapshot-step', 'volumeId=vol-1', 'snapshotName=x', 'accessKeyId=AKIDWRONG')

        then:
        exitCode == 1
        // The snapshot step uses the step-level accessKeyId over the project one, and the stub
        // answers with AuthFailure.
        out.contains('Error Code: AuthFailure')
    }

    def "a secret key missing from key storage fails before any AWS call"() {
        when:
        def out = run('WorkflowStep', 'aws-rds-cluster-stop-step', 'clusterId=aurora', 'secretKey=keys/aws/none')

        then:
        exitCode == 1
        out.contains('Result: FAILURE')
        // aurora is available after the cluster start feature. It staying available shows that the
        // stop request never reached the stub.
        server.clusters.aurora == 'available'
    }
}
