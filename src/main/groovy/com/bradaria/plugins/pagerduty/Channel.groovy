/*
 * The channel a note was written through, mapped by Gson; no field of it is read, so it declares none.
 */
package com.bradaria.plugins.pagerduty

class Channel {
}
