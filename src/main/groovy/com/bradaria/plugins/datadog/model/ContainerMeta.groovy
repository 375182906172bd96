/*
 * Gson model for container metadata that maps the docker_swarm and docker_version keys. Neither
 * property carries @Expose, so a Gson instance restricted to exposed fields skips both.
 */
package com.bradaria.plugins.datadog.model

import com.google.gson.annotations.SerializedName

class ContainerMeta {
    @SerializedName("docker_swarm")
    String dockerSwarm

    @SerializedName("docker_version")
    String dockerVersion
}
