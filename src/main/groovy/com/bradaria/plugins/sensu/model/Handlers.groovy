/*
 * Gson handler definition that maps each property to its JSON key. handlers, filters and secrets
 * are untyped, so Gson fills them with whatever JSON shape arrives, such as lists or maps.
 */
package com.bradaria.plugins.sensu.model

import com.google.gson.annotations.SerializedName

// Handler struct
class Handlers {
@SerializedName("metadata")
Metadata metadata
// Type of handler
@SerializedName("type")
String type
// Command to be executed
@SerializedName("command")
String command
// Timeout for the handler
@SerializedName("timeout")
Integer timeout
@SerializedName("handlers")
def handlers
@SerializedName("filters")
def filters
// EnvVars is a list of environment variables to use with command execution
@SerializedName("env_vars")
List<String> envVars = null
@SerializedName("runtime_assets")
List<String> runtimeAssets = null
@SerializedName("secrets")
def secrets
}
