/*
 * Values shared by the PagerDuty plug-ins: the User-Agent they send and PagerDuty's REST API base URL.
 */
package com.bradaria.plugins.pagerduty

class Constants {
    public static final String USER_AGENT_HEADER = 'Bradaria-PagerDuty-Plugin'
    public static final String PAGERDUTY_API_URL = 'https://api.pagerduty.com/'
}
