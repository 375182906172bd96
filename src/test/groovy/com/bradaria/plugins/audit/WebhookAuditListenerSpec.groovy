/*
 * Runs the webhook audit listener through the stub Runner and checks what a local stub receiver
 * gets. Event fields are passed as -D options. The first feature asserts that the posted JSON
 * nests the user and resource fields. The second points the listener at a socket that accepts
 * connections but never answers, and expects the run to still exit 0.
 */
package com.bradaria.plugins.audit

import groovy.json.JsonSlurper
import spock.lang.Specification
import spock.lang.Timeout
import stubs.runner.Runner
import stubs.webhook.WebhookReceiver

class WebhookAuditListenerSpec extends Specification {

    def "posts the audit event to the webhook URL"() {
        given:
        def receiver = new WebhookReceiver(0)
        def buffer = new ByteArrayOutputStream()

        when:
        int exitCode = Runner.run(['AuditEventListener', 'WebhookAuditListener',
                "webhookUrl=http://localhost:${receiver.port}/hook".toString(), 'securityType=BEARER', 'authToken=t0k',
                '-D', 'event.actionType=login_success', '-D', 'event.username=admin', '-D', 'event.userRoles=admin,user',
                '-D', 'event.resourceType=user', '-D', 'event.resourceName=admin'] as String[], new PrintStream(buffer, true))
        // first() throws when nothing arrived, so a missing post fails the feature here.
        def event = new JsonSlurper().parseText(receiver.received.first())

        then:
        exitCode == 0
        receiver.received.size() == 1
        event.actionType == 'login_success'
        // The comma-separated userRoles value arrives as a JSON list.
        event.userInfo == [username: 'admin', userRoles: ['admin', 'user']]
        event.resourceInfo == [type: 'user', name: 'admin']

        cleanup:
        receiver?.stop()
    }

    /**
     * This bounds the whole feature to 30 seconds in case the listener's own one-second timeout is
     * not applied.
     */
    @Timeout(30)
    def "a webhook that takes the connection but never answers is given up after the timeout"() {
        given:
        def silent = new ServerSocket(0)

        when:
        int exitCode = Runner.run(['AuditEventListener', 'WebhookAuditListener', "webhookUrl=http://localhost:${silent.localPort}/hook".toString(),
                'timeoutSeconds=1', '-D', 'event.actionType=login_success'] as String[], new PrintStream(new ByteArrayOutputStream(), true))

        then:
        exitCode == 0

        cleanup:
        silent.close()
    }
}
