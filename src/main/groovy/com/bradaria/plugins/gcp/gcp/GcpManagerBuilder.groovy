/*
 * Gathers a project id, zone and access-key stream through chained setters, then copies them onto
 * a new GcpManager.
 */
package com.bradaria.plugins.gcp.gcp

class GcpManagerBuilder {

    String projectId
    String zone
    InputStream accessKey

    static GcpManagerBuilder builder() {
        return new GcpManagerBuilder()
    }

    GcpManagerBuilder projectId(String projectId){
        this.projectId = projectId
        this
    }

    GcpManagerBuilder zone(String zone){
        this.zone = zone
        this
    }

    GcpManagerBuilder accessKey(InputStream accessKey){
        this.accessKey = accessKey
        this
    }

    /**
     * Fields never set reach GcpManager as null, and this method passes the stream on without
     * reading it.
     */
    GcpManager build(){
        GcpManager gcp = new GcpManager()
        gcp.setProjectId(this.projectId)
        gcp.setZone(this.zone)
        gcp.setAccessKey(this.accessKey)
        return gcp
    }
}
