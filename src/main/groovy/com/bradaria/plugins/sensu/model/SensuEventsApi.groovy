/*
 * Retrofit interface for events: sendEvent posts an untyped def body, so the converter serializes
 * whatever object is passed, and getEvent fetches one Event by entity and event name.
 */
package com.bradaria.plugins.sensu.model

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface SensuEventsApi{

    @POST("events")
    Call<ResponseBody> sendEvent(@Body def event)

    @GET("events/{entity}/{eventName}")
    Call<Event> getEvent(@Path("entity")String entity, @Path("eventName")String eventName)

}
