/*
 * OkHttp interceptor that stores each response body as a string in originalResponse, exposed by
 * Lombok's getter, and passes the response on. peekBody copies the bytes, so the body stays
 * readable downstream.
 */
package com.bradaria.plugins.servicenow;

import java.io.IOException;

import lombok.Data;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

@Data
public class OriginalResponseHandler  implements  Interceptor  {

    private String originalResponse;

    @NotNull
    @Override
    public Response intercept(@NotNull Interceptor.Chain chain) throws IOException {

        Request request = chain.request();
        Response response = chain.proceed(request);

        if (response.body() != null) {
            originalResponse = response.peekBody(Long.MAX_VALUE).string();
        }

        return response;
    }

}
