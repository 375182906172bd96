/*
 * Runs ServiceNow plug-ins through the stub Runner against a ServiceNowServer that the spec
 * starts, then checks both the printed result and the server's tables. run builds each command
 * line from the service, the provider, the connection settings, the password key path and the
 * temporary key folder, followed by the step's own arguments, and records the exit code. incident,
 * change and journal seed records and read back comments and notes, so features arrange data with
 * them before calling run. All features share one server, so records from earlier features stay in
 * its tables, and any entry added to refused has to be removed again.
 */
package com.bradaria.plugins.servicenow

import spock.lang.AutoCleanup
import spock.lang.Shared
import spock.lang.Specification
import spock.lang.Unroll
import stubs.runner.Runner
import stubs.servicenow.ServiceNowServer

import java.nio.file.Files

class ServiceNowPluginsSpec extends Specification {

    /**
     * Started once for the whole spec, so run reads the real port from server.port() instead of
     * assuming one. Its admin login and password must match the login that run passes and the text
     * written to sn/password.
     */
    @Shared @AutoCleanup('stop') ServiceNowServer server = new ServiceNowServer('admin', 'secret').start(0)
    /**
     * Key folder handed to the runner by --keys; the key path keys/sn/password resolves to the
     * file sn/password inside it, which setupSpec writes.
     */
    @Shared File keys = Files.createTempDirectory('keys').toFile()
    /**
     * Each run call sets this, so a feature that calls run twice only sees the second exit code.
     */
    int exitCode

    def setupSpec() {
        // The sn folder must exist before its files are written; password holds the server's real
        // password, and wrong holds another value for the failing-login feature.
        new File(keys, 'sn').mkdirs()
        new File(keys, 'sn/password').text = 'secret'
        new File(keys, 'sn/wrong').text = 'nope'
    }

    /**
     * Groovy gathers named arguments such as framework: true into opts wherever they appear in the
     * call. The connection goes in either as -F framework properties, which the runner applies
     * only through the plug-in's framework-property mapping, or as plain configuration. The
     * password key path comes before args, and the runner keeps the last value of a repeated name,
     * so a feature can override it.
     */
    String run(Map opts = [:], String service, String provider, String... args) {
        def buffer = new ByteArrayOutputStream()
        def connection = opts.framework ? ['-F', "servicenow.url=http://localhost:${server.port()}/", '-F', 'servicenow.login=admin'] :
                ["url=http://localhost:${server.port()}/", 'login=admin']
        exitCode = Runner.run([service, provider, *connection,
                'password-key-storage-path=keys/sn/password', '--keys', keys.path, *args] as String[], new PrintStream(buffer, true))
        buffer.toString()
    }

    Map<String, String> incident(Map<String, String> values = [:]) {
        // Map + lets the keys in values replace these defaults, so incident(short_description:
        // 'Listed') keeps caller_id; features read number and sys_id from the returned record.
        server.insert('incident', [short_description: 'Disk full', caller_id: 'beth.anglin'] + values)
    }

    Map<String, String> change() {
        server.insert('change_request', [short_description: 'Patch'])
    }

    List<String> journal(Map record) {
        // Comments and notes come back as the value of each sys_journal_field row whose element_id
        // is the record's sys_id, in table order.
        server.table('sys_journal_field').findAll { it.element_id == record.sys_id }*.value
    }

    /**
     * The runner splits each -D pair at its first dot into the data groups job, execution and
     * context, and for Notification it lifts the execution group to the top level; with the
     * runner's default project demo, these give the expected '[demo] ops/backup (succeeded)'.
     */
    static final String[] EXECUTION = ['-D', 'job.name=backup', '-D', 'job.group=ops', '-D', 'execution.id=7', '-D', 'execution.href=http://x/7',
            '-D', 'execution.status=succeeded', '-D', 'execution.user=admin', '-D', 'context.user=admin']

    def "Service-Now-Incident-Create creates the incident with its group"() {
        when:
        run('WorkflowStep', 'Service-Now-Incident-Create', 'caller=beth.anglin', 'shortDescription=Disk full',
                'description=web01', 'assignmentGroup=Network', 'urgency=1')
        // last() is taken as the row this step inserted, which holds only while nothing else
        // writes to incident during the run.
        def created = server.table('incident').last()

        then:
        exitCode == 0
        created.short_description == 'Disk full' && created.urgency == '1'
        // The group is given by name, but the step must store the sys_id of the Network row of
        // sys_user_group.
        created.assignment_group == server.table('sys_user_group').find { it.name == 'Network' }.sys_id
    }

    def "Service-Now-Incident-View logs the incident with display values"() {
        given:
        def inc = incident(assignment_group: 'Database')

        when:
        def out = run('WorkflowStep', 'Service-Now-Incident-View', "id=${inc.number}", 'hideLinks=true')

        then:
        exitCode == 0
        out.contains("\"number\":\"${inc.number}\"")
        // The output must show choice labels such as New and the group's name, not stored codes.
        out.contains('"state":"New"') && out.contains('"assignment_group":"Database"')
    }

    def "Service-Now-Incident-Change-State sets the state by its label"() {
        given:
        def inc = incident()

        when:
        run('WorkflowStep', 'Service-Now-Incident-Change-State', "number=${inc.number}", 'state=On Hold')

        then:
        exitCode == 0
        // On Hold must land as code 3 in both fields; inc is not re-read, so this check relies on
        // insert returning the record the server holds, where the plug-in's update shows.
        inc.state == '3' && inc.incident_state == '3'
    }

    def "Service-Now-Incident-Comment adds a comment"() {
        given:
        def inc = incident()

        when:
        run('WorkflowStep', 'Service-Now-Incident-Comment', "id=${inc.number}", 'comment=looking at it')

        then:
        exitCode == 0
        // Exactly one entry is expected, so the comment must be posted only once.
        journal(inc) == ['looking at it']
    }

    def "Service-Now-Incident-Check-State fails when the state differs"() {
        given:
        def inc = incident(state: '2', incident_state: '2')

        // Code 2 must read as the label In Progress and pass, while a different label must fail
        // with WrongStatus; only the printed results are compared, because the second run
        // overwrites exitCode.
        expect:
        run('WorkflowStep', 'Service-Now-Incident-Check-State', "number=${inc.number}", 'state=In Progress').endsWith('Result: SUCCESS\n')
        run('WorkflowStep', 'Service-Now-Incident-Check-State', "number=${inc.number}", 'state=Closed')
                .contains('Result: FAILURE reason=WrongStatus')
    }

    /**
     * Code 6 must read as Resolved and be found, while New must find nothing. Feature order
     * matters: the framework-level feature below adds an admin-assigned incident that the New
     * check then finds.
     */
    def "Service-Now-Incident-Check-Assigned finds incidents assigned to the user in the state"() {
        given:
        incident(assigned_to: 'admin', state: '6')

        expect:
        run('WorkflowStep', 'Service-Now-Incident-Check-Assigned', 'caller=admin', 'state=Resolved').endsWith('Result: SUCCESS\n')
        run('WorkflowStep', 'Service-Now-Incident-Check-Assigned', 'caller=admin', 'state=New')
                .contains('Result: FAILURE reason=IncidentNotFound message=No assigned Incidents.')
    }

    def "Service-Now-Change-Create creates a change in the state given by label"() {
        when:
        run('WorkflowStep', 'Service-Now-Change-Create', 'assignment group=Network', 'description=Patch db', 'state=Assess')
        def created = server.table('change_request').last()

        then:
        exitCode == 0
        // The label Assess is stored as code -4, and description becomes short_description.
        created.state == '-4' && created.short_description == 'Patch db'
    }

    def "Service-Now-Change-Note adds a note to the change"() {
        given:
        def chg = change()

        when:
        run('WorkflowStep', 'Service-Now-Change-Note', "id=${chg.number}", 'note=applied')

        then:
        exitCode == 0
        journal(chg) == ['applied']
    }

    def "Service-Now-Change-Check-State matches the change's state"() {
        given:
        def chg = change()

        // Only the exit code is checked, so the new change's state must read as New.
        when:
        run('WorkflowStep', 'Service-Now-Change-Check-State', "number=${chg.number}", 'state=New')

        then:
        exitCode == 0
    }

    def "Service-Now-Notification-Create opens an incident for the execution"() {
        when:
        run('Notification', 'Service-Now-Notification-Create', 'caller=beth.anglin', 'description=job ended', *EXECUTION)

        then:
        exitCode == 0
        // The title joins the project demo, the job group ops, the name backup and the status
        // succeeded.
        server.table('incident').last().short_description == '[demo] ops/backup (succeeded)'
    }

    def "Service-Now-Notification-Change-Create opens a change for the execution"() {
        when:
        run('Notification', 'Service-Now-Notification-Change-Create', 'assignment group=Network', *EXECUTION)

        then:
        exitCode == 0
        server.table('change_request').last().short_description == '[demo] ops/backup (succeeded)'
    }

    def "Service-Now-Notification-Change-Note notes the execution on the change"() {
        given:
        def chg = change()

        when:
        run('Notification', 'Service-Now-Notification-Change-Note', "id=${chg.number}", 'note=deployed', *EXECUTION)

        then:
        exitCode == 0
        // A single note must name the job as ops/backup and carry the given text straight after a
        // [/code] marker.
        journal(chg).size() == 1 && journal(chg)[0].contains('ops/backup') && journal(chg)[0].contains('[/code]deployed')
    }

    /**
     * Each row runs the provider with only the connection settings and looks for one of the
     * "Option: name = value" lines that the runner prints; the incidents row checks only the INC
     * prefix, since the server assigns the numbers.
     */
    @Unroll
    def "option values #provider"() {
        given:
        incident(short_description: 'Listed')

        when:
        def out = run('OptionValues', provider)

        then:
        exitCode == 0
        out.contains(expected)

        where:
        provider                             | expected
        'servicenow-option-assignment-group' | 'Option: Network = Network'
        'servicenow-option-impact'           | 'Option: 1 - High = 1'
        'servicenow-option-incidents'        | 'Option: INC'
        'servicenow-option-incident-states'  | 'Option: On Hold = On Hold'
        'servicenow-option-priority'         | 'Option: 5 - Planning = 5'
        'servicenow-option-urgency'          | 'Option: 3 - Low = 3'
    }

    /**
     * The connection comes only from -F properties, so the check is that no 'configuration is
     * required' message appears; each args closure picks what it needs from the incident and
     * change made in given.
     */
    def "#provider takes the URL and login set at framework level"() {
        given:
        def assigned = incident(assigned_to: 'admin')
        def planned = change()

        when:
        def out = run('WorkflowStep', provider, *args(assigned, planned), framework: true)

        then:
        exitCode == 0
        !out.contains('configuration is required')

        where:
        provider                             | args
        'Service-Now-Incident-View'          | { inc, chg -> ["id=${inc.number}"] }
        'Service-Now-Incident-Check-Assigned'| { inc, chg -> ['caller=admin', 'state=New'] }
        'Service-Now-Change-Check-State'     | { inc, chg -> ["number=${chg.number}", 'state=New'] }
        'Service-Now-Change-Create'          | { inc, chg -> ['assignment group=Network', 'description=Patch', 'state=Assess'] }
        'Service-Now-Change-Note'            | { inc, chg -> ["id=${chg.number}", 'note=applied'] }
    }

    /**
     * The three incidents made here are the newest on the shared server, so a limit of 2 must list
     * numbers[2] and numbers[1] and leave out numbers[0].
     */
    def "the incident list's limit gives the newest incidents"() {
        given:
        def numbers = (1..3).collect { incident().number }

        when:
        def out = run('OptionValues', 'servicenow-option-incidents', 'incident-numbers=2')

        // The trailing space stops a number from matching as the prefix of a longer one.
        then:
        out.contains("Option: ${numbers[2]} ") && out.contains("Option: ${numbers[1]} ")
        !out.contains("Option: ${numbers[0]} ")
    }

    def "a wrong password ends in the step's own failure"() {
        given:
        def inc = incident()

        // This second password-key-storage-path comes after the default one and replaces it, so
        // the login uses the contents of sn/wrong.
        when:
        def out = run('WorkflowStep', 'Service-Now-Incident-View', "id=${inc.number}", 'password-key-storage-path=keys/sn/wrong')

        then:
        exitCode == 1
        out.contains('Result: FAILURE reason=IncidentNotFound message=Error on ServiceNow Call.')
    }

    /**
     * Every row makes the server refuse one table that the step reads on its way, and expects the
     * step's own ServiceError instead of a runner exception name.
     */
    def "#provider reports a refused read of #table as a service error"() {
        given:
        def opened = incident()
        def planned = change()
        server.refused << table

        when:
        def out = run('WorkflowStep', provider, *args(opened, planned))

        then:
        exitCode == 1
        out.contains('Result: FAILURE reason=ServiceError message=Error on Service')

        // Spock runs cleanup even when then fails; without it the shared server would keep
        // refusing the table in later rows and features.
        cleanup:
        server.refused.clear()

        where:
        provider                              | table            | args
        'Service-Now-Incident-Change-State'   | 'sys_choice'     | { inc, chg -> ["number=${inc.number}", 'state=On Hold'] }
        'Service-Now-Incident-Create'         | 'sys_user_group' | { inc, chg -> ['caller=admin', 'shortDescription=Disk', 'description=x', 'assignmentGroup=Network'] }
        'Service-Now-Incident-Check-State'    | 'sys_choice'     | { inc, chg -> ["number=${inc.number}", 'state=Closed'] }
        'Service-Now-Incident-Check-Assigned' | 'sys_choice'     | { inc, chg -> ['caller=admin'] }
        'Service-Now-Incident-View'           | 'sys_user_group' | { inc, chg -> ["id=${inc.number}"] }
        'Service-Now-Change-Create'           | 'sys_choice'     | { inc, chg -> ['assignment group=Network', 'description=Patch', 'state=Assess'] }
        'Service-Now-Change-Check-State'      | 'sys_choice'     | { inc, chg -> ["number=${chg.number}", 'state=New'] }
    }

    /**
     * A value of one space must count as empty and still let the step succeed.
     */
    def "a blank custom fields value adds no fields"() {
        expect:
        run('WorkflowStep', 'Service-Now-Incident-Create', 'caller=admin', 'shortDescription=Disk', 'description=x', 'customFields= ')
                .endsWith('Result: SUCCESS\n')
    }

    /**
     * No incident has this number, so the step must fail with its own not-found message and exit
     * 1.
     */
    def "an unknown incident number ends in IncidentNotFound"() {
        when:
        def out = run('WorkflowStep', 'Service-Now-Incident-Comment', 'id=INC9999999', 'comment=x')

        then:
        exitCode == 1
        out.contains("Result: FAILURE reason=IncidentNotFound message=Can't find the Incident.")
    }
}
