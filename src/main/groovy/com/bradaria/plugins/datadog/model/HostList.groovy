/*
 * Gson fills one entry of the JSON host list. Each annotation ties a snake_case JSON key to a
 * camelCase Groovy property.
 */
package com.bradaria.plugins.datadog.model

import com.google.gson.annotations.SerializedName

class HostList {
    @SerializedName("aliases")
    List<String> aliases

    @SerializedName("apps")
    List<String> apps

    @SerializedName("aws_name")
    String awsName

    @SerializedName("host_name")
    String hostName

    @SerializedName("id")
    String id

    /**
     * Boxed Boolean stays null when the key is missing, where a primitive would read false.
     */
    @SerializedName("is_muted")
    Boolean isMuted

    @SerializedName("last_reported_time")
    Long lastReportedTime

    @SerializedName("meta")
    Meta meta

    @SerializedName("metrics")
    Metrics metrics

    @SerializedName("mute_timeout")
    String muteTimeout

    @SerializedName("name")
    String name

    @SerializedName("sources")
    List<String> sources

    /**
     * Gson builds this map from a nested JSON object whose values are string arrays.
     */
    @SerializedName("tags_by_source")
    Map<String, List<String>> tagsBySource

    @SerializedName("up")
    Boolean up
}
