/*
 * Retrofit interface with one call listing all handlers as Handlers objects.
 */
package com.bradaria.plugins.sensu.model

import retrofit2.Call
import retrofit2.http.GET

interface SensuHandlersApi{

    @GET("handlers")
    Call<List<Handlers>> getHandlers()
}
