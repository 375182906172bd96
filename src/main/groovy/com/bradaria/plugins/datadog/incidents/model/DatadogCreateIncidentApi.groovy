/*
 * Retrofit interface that POSTs a CreateIncidentRequest to api/v2/incidents with both keys sent as
 * headers; the relative path resolves against the Retrofit base URL.
 */
package com.bradaria.plugins.datadog.incidents.model

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface DatadogCreateIncidentApi {

    @POST("api/v2/incidents")
    Call<CreateIncidentResponse> createIncident(@Header("DD-API-KEY") String apiKey,
        @Header("DD-APPLICATION-KEY") String applicationKey,
        @Body CreateIncidentRequest payload
    )

}
