package com.bradaria.plugins.rssfeeds

import spock.lang.Specification
import stubs.rss.FeedServer
import stubs.runner.Runner

import java.nio.file.Files
import java.nio.file.Path
import java.text.SimpleDateFormat

class RetrieveEventsPluginSpec extends Specification {

    int exitCode

    String run(String... args) {
        def buffer = new ByteArrayOutputStream()
        exitCode = Runner.run(args, new PrintStream(buffer, true))
        buffer.toString()
    }

    static String item(String title, long hoursAgo) {
        def date = new SimpleDateFormat('E, dd MMM yyyy HH:mm:ss z', Locale.ENGLISH)
        date.timeZone = TimeZone.getTimeZone('GMT')
        "<item><title>${title}</title><pubDate>${date.format(new Date(System.currentTimeMillis() - hoursAgo * 3600000L))}</pubDate>" +
                "<description>&lt;p&gt;${title} details&lt;/p&gt;</description></item>"
    }

    def "reports the events of two feeds inside the time range, in the #locale locale"() {
        given:
        Locale before = Locale.default
        Locale.default = locale
        Path dir = Files.createTempDirectory('feeds')
        Files.writeString(dir.resolve('a.rss'), "<rss><channel>${item('API errors', 1)}${item('Old outage', 100)}</channel></rss>".toString())
        Files.writeString(dir.resolve('b.rss'), "<rss><channel>${item('Webhooks delayed', 2)}</channel></rss>".toString())
        def server = new FeedServer(dir, 0)
        def url = "http://localhost:${server.port}"

        when:
        def a = run('WorkflowStep', 'rss-feed-retrieve-events', "rssUrl=${url}/a.rss", 'timeRange=2', 'timeUnit=Days')
        def b = run('WorkflowStep', 'rss-feed-retrieve-events', "rssUrl=${url}/b.rss", 'timeRange=3', 'timeUnit=Hours')

        then:
        a.contains('Events found in specified time range: 1')
        a.contains('"Event Title":"API errors"') && a.contains('"Event Description":"API errors details"')
        !a.contains('Old outage')
        b.contains('"Event Title":"Webhooks delayed"')
        exitCode == 0

        cleanup:
        Locale.default = before
        server?.stop()

        where:
        locale << [Locale.ENGLISH, Locale.GERMANY]
    }

    def "a feed URL that does not answer ends in the step's failure reason"() {
        given:
        def socket = new ServerSocket(0)
        int port = socket.localPort
        socket.close()

        when:
        def out = run('WorkflowStep', 'rss-feed-retrieve-events', "rssUrl=http://localhost:${port}/x.rss", 'timeRange=1', 'timeUnit=Days')

        then:
        exitCode == 1
        out.contains('Result: FAILURE reason=UnableToParseXml')
    }
}
