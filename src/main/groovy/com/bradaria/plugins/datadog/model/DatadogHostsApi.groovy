/*
 * Retrofit interface for listing hosts and for muting or unmuting a single host. Each method takes
 * the API and application keys as headers and returns a Call that has not yet run.
 */
package com.bradaria.plugins.datadog.model

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap

/**
 * Retrofit Datadog API for muting/unmuting hosts and getting host list
 */
interface DatadogHostsApi {
    /**
     * Interface constant, implicitly public, static and final. Nothing in this interface applies
     * it, so a caller must put any page-size limit into the query map itself.
     */
    Integer MAX_HOST_RETURNED = 1000
    /**
     * Each entry of partialParam becomes one query parameter. Retrofit rejects a null key or
     * value.
     */
    @GET("api/v1/hosts")
    Call<HostResults> getHosts(@Header("DD-API-KEY") String apiKey,
                               @Header("DD-APPLICATION-KEY") String applicationKey,
                               @QueryMap Map<String, String> partialParam)

    /**
     * The host name fills the path segment and is URL-encoded by Retrofit, while the mute options
     * travel in the JSON body.
     */
    @POST("api/v1/host/{host_name}/mute")
    Call<MuteResponse> muteHost(@Header("DD-API-KEY") String apiKey,
                                @Header("DD-APPLICATION-KEY") String applicationKey,
                                @Path("host_name") String host,
                                @Body MuteRequest body)

    /**
     * Unlike muteHost, this call sends no body, though it is still a POST.
     */
    @POST("api/v1/host/{host_name}/unmute")
    Call<MuteResponse> unmuteHost(@Header("DD-API-KEY") String apiKey,
                                  @Header("DD-APPLICATION-KEY") String applicationKey,
                                  @Path("host_name") String host)
}
