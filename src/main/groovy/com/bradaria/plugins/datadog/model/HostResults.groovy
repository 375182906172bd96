/*
 * Gson maps the whole response: host_list becomes HostList objects, alongside two integer counts.
 */
package com.bradaria.plugins.datadog.model

import com.google.gson.annotations.SerializedName

class HostResults {
    @SerializedName("host_list")
    public List<HostList> hostList
    @SerializedName("total_matching")
    public Integer totalMatching
    @SerializedName("total_returned")
    public Integer totalReturned
}
