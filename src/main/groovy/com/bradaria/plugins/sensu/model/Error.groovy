/*
 * Gson error payload that carries a message and a numeric code.
 */
package com.bradaria.plugins.sensu.model

import com.google.gson.annotations.SerializedName

// Error struct
class Error {
@SerializedName("message")
String message
@SerializedName("code")
Integer code
}
