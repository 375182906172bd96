/*
 * Retrofit interface for the silenced-entry endpoints. It lists, fetches, creates, replaces and
 * deletes entries. Paths resolve against the Retrofit base URL, and bodies are converted to and
 * from Silenced by that instance's converter.
 */
package com.bradaria.plugins.sensu.model

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface SensuSilencedApi {

    @GET("silenced")
    Call<List<Silenced>> getAllSilenced()

    @POST("silenced")
    Call<ResponseBody> createSilenced(@Body Silenced silenced)

    /**
     * The name is placed into the URL path, and Retrofit URL-encodes path values by default.
     */
    @DELETE("silenced/{name}")
    Call<ResponseBody> deleteSilenced(@Path("name") String name)

    @GET("silenced/{name}")
    Call<Silenced> getSilenced(@Path("name") String name)

    /**
     * @param name Entity name
     * @param silenced Silence properties to update
     */
    @PUT("silenced/{name}")
    Call<ResponseBody> editSilenced(@Path("name")String name, @Body Silenced silenced)

}
