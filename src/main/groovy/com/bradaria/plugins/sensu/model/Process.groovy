/*
 * Gson model of one process, mapping snake_case percent keys onto camelCase fields; every field is
 * a boxed type, so a missing key reads as null.
 */
package com.bradaria.plugins.sensu.model

import com.google.gson.annotations.SerializedName

class Process {
    @SerializedName("name")
    String name

    @SerializedName("pid")
    Integer pid

    @SerializedName("ppid")
    Integer ppid

    @SerializedName("status")
    String status

    @SerializedName("background")
    Boolean background

    @SerializedName("running")
    Boolean running

    /**
     * Kept as a raw Integer, unlike History.executed, which is converted to a Date.
     */
    @SerializedName("created")
    Integer created

    @SerializedName("memory_percent")
    Double memoryPercent

    @SerializedName("cpu_percent")
    Double cpuPercent
}
