/*
 * Retrofit interface for incident calls: PATCH updates to one incident, plus reads of the incident
 * field configuration and of teams. Each call is sent with API and application key headers, and a
 * request goes out only when the returned Call is executed or enqueued.
 */
package com.bradaria.plugins.datadog.incidents.model

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.Path

interface DatadogIncidentApi {

    @PATCH("api/v2/incidents/{incident_id}")
    Call<UpdateIncidentResponse> updateIncident(@Header("DD-API-KEY") String apiKey,
        @Header("DD-APPLICATION-KEY") String applicationKey,
        @Path("incident_id") String incidentId,
        @Body UpdateRequest payload
    )

    /**
     * The query filter[table_id]=0 is fixed in the annotation, so every call requests the same
     * table.
     */
    @GET("api/v2/incidents/config/fields?filter[table_id]=0")
    Call<StateFieldResponse> getFields(@Header("DD-API-KEY") String apiKey, @Header("DD-APPLICATION-KEY") String applicationKey)

    @GET("api/v2/teams")
    Call<TeamsResponse> getTeams(@Header("DD-API-KEY") String apiKey, @Header("DD-APPLICATION-KEY") String applicationKey)

    /**
     * Same endpoint and method as updateIncident; only the body type, UpdateStateRequest, differs.
     */
    @PATCH("api/v2/incidents/{incident_id}")
    Call<UpdateIncidentResponse> updateState(@Header("DD-API-KEY") String apiKey,
        @Header("DD-APPLICATION-KEY") String applicationKey,
        @Path("incident_id") String incidentId,
        @Body UpdateStateRequest payload
    )

}
