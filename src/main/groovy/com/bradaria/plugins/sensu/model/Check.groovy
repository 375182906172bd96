/*
 * Plain data holder for a check, read and written with Gson. Each @SerializedName maps a
 * snake_case JSON key to a Groovy property, and Groovy generates the getters and setters that
 * CheckBuilder uses to fill metadata, handlers, subscriptions, schedule, command and publish.
 * Fields left unset stay null.
 */
package com.bradaria.plugins.sensu.model

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

class Check {


    @SerializedName("handlers")
    List<String> handlers = null
    @SerializedName("high_flap_threshold")
    Integer highFlapThreshold
    @SerializedName("interval")
    Integer interval
    @SerializedName("low_flap_threshold")
    Integer lowFlapThreshold
    @SerializedName("publish")
    Boolean publish
    /**
     * Fields typed Object take whatever JSON shape arrives, so Gson reads them as maps, lists,
     * strings, numbers or booleans.
     */
    @SerializedName("runtime_assets")
    Object runtimeAssets
    @SerializedName("subscriptions")
    List<Object> subscriptions = null
    @SerializedName("proxy_entity_name")
    String proxyEntityName
    @SerializedName("check_hooks")
    Object checkHooks
    @SerializedName("stdin")
    Boolean stdin
    @SerializedName("is_silenced")
    Boolean isSilenced
    @SerializedName("subdue")
    Object subdue
    @SerializedName("ttl")
    Integer ttl
    @SerializedName("timeout")
    Integer timeout
    @SerializedName("round_robin")
    Boolean roundRobin
    /**
     * Converted by the UnixTimeToDate adapter instead of Gson's default Date handling; lastOk
     * below uses the same adapter.
     */
    @SerializedName("executed")
    @JsonAdapter(UnixTimeToDate.class)
    Date executed
    /**
     * The element type is History, so Gson builds a History object from each array entry.
     */
    @SerializedName("history")
    List<History> history = null
    @SerializedName("issued")
    Integer issued
    @SerializedName("output")
    String output
    @SerializedName("state")
    String state
    @SerializedName("status")
    Integer status
    @SerializedName("total_state_change")
    Integer totalStateChange
    @SerializedName("last_ok")
    @JsonAdapter(UnixTimeToDate.class)
    Date lastOk
    @SerializedName("occurrences")
    Integer occurrences
    @SerializedName("occurrences_watermark")
    Integer occurrencesWatermark
    @SerializedName("output_metric_format")
    String outputMetricFormat
    @SerializedName("output_metric_handlers")
    Object outputMetricHandlers
    @SerializedName("env_vars")
    Object envVars
    @SerializedName("metadata")
    Metadata metadata
    @SerializedName("secrets")
    Object secrets
    @SerializedName("command")
    String command
    @SerializedName("cron")
    String cron

}
