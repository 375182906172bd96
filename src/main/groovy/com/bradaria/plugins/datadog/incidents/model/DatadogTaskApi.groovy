package com.bradaria.plugins.datadog.incidents.model

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path

interface DatadogTaskApi {

    /**
     * The path has no leading slash, so Retrofit resolves it against the base URL's path rather
     * than replacing it.
     */
    @POST("api/v2/incidents/{incident_id}/relationships/todos")
    Call<TaskResponse> addTask(@Header("DD-API-KEY") String apiKey,
        @Header("DD-APPLICATION-KEY") String applicationKey,
        @Path("incident_id") String incidentId,
        @Body TaskRequest payload
    )

    /**
     * incident_id and task_id fill URL path segments, so Retrofit URL-encodes both values before
     * substituting them.
     */
    @PATCH("api/v2/incidents/{incident_id}/relationships/todos/{task_id}")
    Call<TaskResponse> completeTask(@Header("DD-API-KEY") String apiKey,
        @Header("DD-APPLICATION-KEY") String applicationKey,
        @Path("incident_id") String incidentId,
        @Path("task_id") String taskId,
        @Body TaskRequest payload
    )

}
