/*
 * Gson fills this from a host's meta object. The nested install_method, logs_agent, container_meta
 * and network objects become their own model types.
 */
package com.bradaria.plugins.datadog.model

import com.google.gson.annotations.SerializedName

class Meta {

    /**
     * Hyphenated keys can't be Groovy identifiers, so the annotation maps them.
     */
    @SerializedName("socket-hostname")
    String socketHostname

    @SerializedName("nixV")
    List<String> nixV

    @SerializedName("install_method")
    InstallMethod installMethod
    @SerializedName("platform")
    String platform
    @SerializedName("logs_agent")
    LogsAgent logsAgent
    @SerializedName("cpuCores")
    Integer cpuCores
    @SerializedName("macV")
    List<String> macV
    @SerializedName("timezones")
    List<String> timezones
    @SerializedName("winV")
    List<String> winV
    @SerializedName("container_meta")
    ContainerMeta containerMeta
    @SerializedName("machine")
    String machine
    @SerializedName("network")
    Network network
    @SerializedName("fbsdV")
    List<String> fbsdV
    @SerializedName("gohai")
    String gohai
    @SerializedName("agent_flavor")
    String agentFlavor
    @SerializedName("host_id")
    String hostId
    @SerializedName("pythonV")
    String pythonV
    /**
     * Untyped nested arrays: Gson yields numbers as Double and objects as maps.
     */
    @SerializedName("agent_checks")
    List<List<Object>> agentChecks
    /**
     * Without an annotation, Gson matches the JSON key "processor" by field name.
     */
    String processor
    @SerializedName("socket-fqdn")
    String socketFqdn
    @SerializedName("agent_version")
    String agentVersion
}
