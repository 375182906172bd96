/*
 * The PagerDuty REST API calls of the plug-ins, as a Retrofit interface: the automation action
 * executions of an invocation and the log filter outputs of an execution.
 */
package com.bradaria.plugins.pagerduty

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Each method returns an unexecuted Retrofit Call, so nothing is sent until the caller runs
 * execute() or enqueue(). Paths have no leading slash, so they resolve under the base URL's path;
 * PagerDutyUtil.makeRetroFit adds the trailing slash this needs.
 */
interface PagerDutyApiV2 {
    /**
     * User-Agent and Authorization are taken per call rather than set on the client, so every
     * caller must pass both. The body is serialized by the client's converter, which is Gson in
     * makeRetroFit.
     */
    @POST('automation_actions/invocations/{invocation_id}/executions')
    Call<ExecutionMutateResponse> createExecution(@Header('User-Agent') String userAgent,
                                                  @Header('Authorization') String authorization,
                                                  @Path('invocation_id') String invocationId,
                                                  @Body ExecutionMutateRequest request)

    @PUT('automation_actions/invocations/{invocation_id}/executions/{execution_id}')
    Call<ExecutionMutateResponse> updateExecution(@Header('User-Agent') String userAgent,
                                                  @Header('Authorization') String authorization,
                                                  @Path('invocation_id') String invocationId,
                                                  @Path('execution_id') String executionId,
                                                  @Body ExecutionMutateRequest request)

    /**
     * Log filter outputs sit under one execution of one invocation. Unlike the two execution
     * calls, the reply maps to its own response type.
     */
    @POST('automation_actions/invocations/{invocation_id}/executions/{execution_id}/log_filter_outputs')
    Call<LogFilterOutputCreateResponse> createExecutionLogFilterOutput(@Header('User-Agent') String userAgent,
                                                                       @Header('Authorization') String authorization,
                                                                       @Path('invocation_id') String invocationId,
                                                                       @Path('execution_id') String executionId,
                                                                       @Body LogFilterOutputCreateRequest request)
}
