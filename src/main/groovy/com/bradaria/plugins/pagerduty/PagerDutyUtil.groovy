/*
 * Helpers of the PagerDuty plug-ins: the Retrofit client, ISO-8601 dates and API keys that may be key
 * storage paths.
 */
package com.bradaria.plugins.pagerduty

import com.dtolabs.bradaria.core.storage.StorageTree
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class PagerDutyUtil {

    /**
     * Builds a Gson Retrofit client; a proxy is used when host and port are both given, and each
     * request and response line is logged at debug level to the logger with the secrets masked.
     */
    static Retrofit makeRetroFit(String url, String proxyHost, Integer proxyPort, Object logger, List<String> secrets) {
        OkHttpClient.Builder client = new OkHttpClient.Builder()
        if (proxyHost && proxyPort) {
            client.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)))
        }
        if (logger) {
            HttpLoggingInterceptor.Logger masked = { String message ->
                secrets.findAll().each { message = message.replace(it, '****') }
                logger.log(4, message)
            } as HttpLoggingInterceptor.Logger
            client.addInterceptor(new HttpLoggingInterceptor(masked).setLevel(HttpLoggingInterceptor.Level.BASIC))
        }
        new Retrofit.Builder()
                .baseUrl(url.endsWith('/') ? url : url + '/')
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
    }

    /** The date in ISO-8601 UTC form, e.g. 2024-05-01T10:00:00Z; null stays null. */
    static String toISO8601(Date date) {
        date?.toInstant()?.toString()
    }

    /** The content of the key storage path when the value names one that exists, else the value itself. */
    static String resolveMaybeStoragePath(StorageTree storageTree, String value) {
        if (value && storageTree && value.startsWith('keys/') && storageTree.hasResource(value)) {
            return storageTree.getResource(value).contents.inputStream.text.trim()
        }
        value
    }
}
