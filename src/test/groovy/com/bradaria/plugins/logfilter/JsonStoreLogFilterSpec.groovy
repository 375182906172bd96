package com.bradaria.plugins.logfilter

import spock.lang.Specification
import stubs.runner.Runner

class JsonStoreLogFilterSpec extends Specification {

    def run(String... args) {
        def buffer = new ByteArrayOutputStream()
        [Runner.run(args, new PrintStream(buffer, true)), buffer.toString()]
    }

    def "a JSON object split over log lines is stored key by key under the group, nested values as JSON text"() {
        when:
        def (code, out) = run('LogFilter', 'json-store-filter', 'group=result', '--log', '{"name":', '--log', '"web", "port": 8080, "tags": ["a"], "owner": {"id": 7}}')

        then:
        code == 0
        out.contains('Output: result.name = web')
        out.contains('Output: result.port = 8080')
        out.contains('Output: result.tags = ["a"]')
        out.contains('Output: result.owner = {"id":7}')
    }

    def "an array is stored whole under the path, and bad JSON fails"() {
        expect:
        run('LogFilter', 'json-store-filter', '--log', '[1,2]')[1].contains('Output: data.json = [1,2]')

        when:
        def (code, out) = run('LogFilter', 'json-store-filter', '--log', '{"a":')

        then:
        code == 1
        out.contains('[error] invalid json object')
    }
}
