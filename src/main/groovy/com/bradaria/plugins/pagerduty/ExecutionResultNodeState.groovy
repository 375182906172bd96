/*
 * A Gson-mapped result for one node: the node's name and its ordered step results, with equals and
 * hashCode generated over both properties.
 */
package com.bradaria.plugins.pagerduty

import com.google.gson.annotations.SerializedName

import groovy.transform.EqualsAndHashCode

@EqualsAndHashCode
class ExecutionResultNodeState {
    /**
     * String, the node name
     */
    @SerializedName("node_name")
    String nodeName
    /**
     * Array of objects (Execution Result Node State Step)
     */
    @SerializedName("steps")
    List<ExecutionResultNodeStateStep> steps
}
