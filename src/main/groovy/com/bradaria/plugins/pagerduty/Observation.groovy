/*
 * A metric observation in a reply, mapped by Gson; no field of it is read, so it declares none.
 */
package com.bradaria.plugins.pagerduty

class Observation {
}
