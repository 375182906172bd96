/*
 * Holds one job execution's record as a Gson-mapped data object, and each @SerializedName ties a
 * camelCase property to its snake_case JSON key. Nested lists carry the step definitions and the
 * per-node results, so one instance serializes as a single nested JSON document. Times are kept as
 * plain strings. The Boolean flags are boxed, so a key missing from parsed JSON leaves them null
 * rather than false.
 */
package com.bradaria.plugins.pagerduty

import com.google.gson.annotations.SerializedName

import groovy.transform.EqualsAndHashCode

/**
 * The generated equals and hashCode cover every property, so two executions match only when all
 * fields are equal, including the order of the nested lists; comparing list elements relies on
 * each element type's own equals.
 */
@EqualsAndHashCode
class Execution {
    /**
     * String, if part of a composite job this is the parent job ID.
     */
    @SerializedName("inaugural_job_id")
    String inauguralJobId
    /**
     * String, the UUID of the job is being executed.
     */
    @SerializedName("job_id")
    String jobId
    /**
     * String, short human readable name of the job
     */
    @SerializedName("job_name")
    String jobName
    /**
     * String, the UUID of the server that started the job
     */
    @SerializedName("server_uuid")
    String serverUuid
    /**
     * String, hostname of the server that started the job
     */
    @SerializedName("server_hostname")
    String serverHostname
    /**
     * String, the unique identifier for the job execution
     */
    @SerializedName("execution_id")
    String executionId
    /**
     * String, when the job started running
     */
    @SerializedName("started_at")
    String startedAt
    /**
     * String, the time when the job finished or was aborted
     */
    @SerializedName("completed_at")
    String completedAt
    /**
     * Array of Strings, the names of the nodes on which the job was executed
     */
    @SerializedName("nodes")
    List<String> nodes
    /**
     * String, name of user responsible for job execution
     */
    @SerializedName("executing_user")
    String executingUser
    /**
     * Array of Objects (Execution Workflow Step), describing all the steps of the job being executed
     */
    @SerializedName("step_definitions")
    List<ExecutionWorkflowStepExecutionItem> stepDefinitions
    /**
     * Boolean, whether the job was aborted
     */
    @SerializedName("is_aborted")
    Boolean isAborted
    /**
     * Boolean, whether the job was successful
     */
    @SerializedName("is_successful")
    Boolean isSuccessful
    /**
     * Array of Objects (Execution Result Node State), the results for all nodes the job executed on
     */
    @SerializedName("node_states")
    List<ExecutionResultNodeState> nodeStates
}
