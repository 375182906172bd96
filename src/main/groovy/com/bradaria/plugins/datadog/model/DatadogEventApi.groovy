/*
 * Retrofit interface for posting an event. The generated implementation sends an EventRequest as
 * the JSON body and returns a Call that the caller must execute or enqueue.
 */
package com.bradaria.plugins.datadog.model

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Retrofit Datadog API for sending event to the platform
 */
interface DatadogEventApi {
    /**
     * The path has no leading slash, so Retrofit resolves it against the base URL, which must end
     * in a slash. Both keys go out as headers on each request.
     */
    @POST("api/v1/events")
    Call<EventResponse> sendEvent(@Header("DD-API-KEY") String apiKey,
                                  @Header("DD-APPLICATION-KEY") String applicationKey,
                                  @Body EventRequest body)
}
