/*
 * Checks BadgeUtil's HTML badge for emoji aliases, escaping, named and hex colours and font size,
 * along with its three validators.
 */
package com.bradaria.plugins.utils

import spock.lang.Specification

class BadgeUtilSpec extends Specification {

    def "the badge turns emoji aliases to Unicode, escapes the text and picks the colours"() {
        // ':smile:' must become the surrogate pair of U+1F604 and '<b>' its HTML entities; the
        // named colour Red sets both the background and the border.
        when:
        def html = BadgeUtil.generateTable(':smile: <b>', 'Red', null, '12px')

        then:
        html.contains('\uD83D\uDE04 &lt;b&gt;')
        html.contains('background-color: #ff9999;')
        html.contains('border: 1px solid #ff1a1a;')
        html.contains('font-size: 12px;')
        BadgeUtil.generateTable('x', 'Purple').contains('background-color: #e6ffe6;')
        BadgeUtil.generateTable('x', '#123').contains('border: 1px solid #737581;')
    }

    /**
     * An empty font size passes while an empty variable name fails; a pt size and a four-digit hex
     * colour are rejected.
     */
    def "the validators reject bad values"() {
        expect:
        new BadgeUtil.FontSizeValidator().isValid(size) == sizeOk
        new BadgeUtil.ColorValidator().isValid(color) == colorOk
        new BadgeUtil.contextVariableValidator().isValid(variable) == variableOk

        where:
        size    | sizeOk | color     | colorOk | variable  | variableOk
        '1.5em' | true   | 'Blue'    | true    | 'my_var-1' | true
        '12pt'  | false  | '#ffff'   | false   | 'a b'     | false
        ''      | true   | '#00ff00' | true    | ''        | false
    }
}
