/*
 * Retrofit interface for the checks endpoints: list, create, fetch by name and execute. Each
 * method returns an unexecuted Call, and paths are relative, so the Retrofit base URL sets the
 * full address.
 */
package com.bradaria.plugins.sensu.model

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface SensuChecksApi{

    @GET("checks")
    Call<List<Check>> getChecks()

    /**
     * Answer comes back as a raw ResponseBody rather than a parsed Check.
     */
    @POST("checks")
    Call<ResponseBody> createCheck(@Body Check check)

    @GET("checks/{checkName}")
    Call<Check> getCheck(@Path("checkName")String checkName)

    @POST("checks/{checkName}/execute")
    Call<Issued> runCheck(@Path("checkName")String checkName, @Body RunCheck data)
}
