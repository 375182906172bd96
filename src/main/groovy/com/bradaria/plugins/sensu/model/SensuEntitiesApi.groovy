/*
 * Retrofit interface with one call fetching all entities as a list of Entity.
 */
package com.bradaria.plugins.sensu.model

import retrofit2.Call
import retrofit2.http.GET

interface SensuEntitiesApi {

    @GET("entities")
    Call<List<Entity>> getEntities(

    )

}
