/*
 * Gson-mapped description of a host: hostname, OS and platform details, architecture,
 * virtualization role and cloud provider, plus nested network and process data. Each field maps to
 * the snake_case key in its SerializedName, and keys missing from the JSON leave fields null.
 */
package com.bradaria.plugins.sensu.model

import com.google.gson.annotations.SerializedName

class System {

    @SerializedName("hostname")
    String hostname
    @SerializedName("os")
    String os
    @SerializedName("platform")
    String platform
    @SerializedName("platform_family")
    String platformFamily
    @SerializedName("platform_version")
    String platformVersion
    @SerializedName("network")
    Network network
    @SerializedName("arch")
    String arch
    @SerializedName("libc_type")
    String libcType
    @SerializedName("vm_system")
    String vmSystem
    @SerializedName("vm_role")
    String vmRole
    @SerializedName("cloud_provider")
    String cloudProvider
    /**
     * Starts as null, so it stays null rather than an empty list when the JSON has no processes
     * key.
     */
    @SerializedName("processes")
    List<Process> processes = null

}
