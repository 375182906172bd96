/*
 * Helpers of the Datadog plugins: the Retrofit client for a site URL, the key storage reads of the
 * API and application keys, and the allowed values of an incident field.
 */
package com.bradaria.plugins.datadog

import com.dtolabs.bradaria.core.execution.workflow.steps.StepException
import com.dtolabs.bradaria.core.storage.StorageTree
import com.dtolabs.bradaria.plugins.step.PluginStepContext
import com.bradaria.plugins.datadog.incidents.model.DatadogIncidentApi
import com.bradaria.plugins.datadog.incidents.model.StateValidValue
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class DatadogUtil {
    public static final String FRAMEWORK_API_KEY = Constants.FRAMEWORK_API_KEY
    public static final String FRAMEWORK_APP_KEY = Constants.FRAMEWORK_APP_KEY

    /** A client for the site URL (Datadog's own when none is given). */
    static Retrofit makeRetroFit(String url, def logger) {
        String baseUrl = url ?: Constants.DD_DEFAULT_API_URL
        return new Retrofit.Builder().baseUrl(baseUrl.endsWith('/') ? baseUrl : baseUrl + '/')
                .addConverterFactory(GsonConverterFactory.create()).build()
    }

    static String getPasswordFromKeyStorage(String path, PluginStepContext context) {
        return getPasswordFromKeyStorage(path, context.getStorageTree())
    }

    /** The content of a key storage entry, or null when no path is given. */
    static String getPasswordFromKeyStorage(String path, StorageTree storageTree) {
        if (!path) {
            return null
        }
        try {
            return storageTree.getResource(path).getContents().getInputStream().getText()
        } catch (Exception e) {
            throw new StepException("Error accessing ${path}: ${e.message}", DDFailureReason.AuthenticationError)
        }
    }

    /** The allowed values of the incident field of the given name, as the fields API reports them. */
    static List<StateValidValue> getField(DatadogIncidentApi client, String apiKey, String appKey, String fieldName) {
        def response = client.getFields(apiKey, appKey).execute()
        if (!response.isSuccessful()) {
            throw new IOException("Datadog fields API returned ${response.code()}")
        }
        return response.body().data.find { it.attributes?.name == fieldName }?.attributes?.validValues ?: []
    }
}
