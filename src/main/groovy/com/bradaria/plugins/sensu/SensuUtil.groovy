/*
 * Shared helpers of the Sensu plug-ins: resolves the API URL and key (step configuration, then the
 * plug-in group, then the project property, then the framework property; the key is a key storage
 * path whose content is the secret), builds the Retrofit client that sends the key as
 * "Authorization: Key <key>", lists checks and handlers for the forms, and parses durations such
 * as 30s, 2m, 3h or 1d.
 */
package com.bradaria.plugins.sensu

import com.dtolabs.bradaria.core.common.INodeEntry
import com.dtolabs.bradaria.core.execution.workflow.steps.StepException
import com.dtolabs.bradaria.core.storage.StorageTree
import com.dtolabs.bradaria.core.storage.keys.KeyStorageTree
import com.dtolabs.bradaria.plugins.step.PluginStepContext
import com.bradaria.plugins.sensu.model.SensuChecksApi
import com.bradaria.plugins.sensu.model.SensuHandlersApi
import com.bradaria.plugins.sensu.model.SensuParameters
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.bradaria.app.spi.Services
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import java.util.concurrent.TimeUnit
import java.util.regex.Matcher

class SensuUtil {

    public static final String FRAMEWORK_URL = 'sensu.api_url'
    public static final String FRAMEWORK_API_KEY = 'sensu.api_key_path'
    public static final String PROJECT_URL = 'project.sensu.api_url'
    public static final String PROJECT_API_KEY = 'project.sensu.api_key_path'

    static final Map<String, Long> SECONDS_PER_UNIT = ['': 1L, s: 1L, m: 60L, h: 3600L, d: 86400L, w: 604800L]

    static Retrofit makeRetroFit(SensuParameters sensuParameters, def logger) {
        String url = sensuParameters.url.endsWith('/') ? sensuParameters.url : sensuParameters.url + '/'
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor({ Interceptor.Chain chain ->
            chain.proceed(chain.request().newBuilder().header('Authorization', 'Key ' + sensuParameters.apiKey).build())
        } as Interceptor).build()
        return new Retrofit.Builder().baseUrl(url).client(client).addConverterFactory(GsonConverterFactory.create()).build()
    }

    static SensuParameters getConnectionProperties(Map<String, Object> configuration, PluginStepContext context, SensuPluginGroup pluginGroup) {
        return getConnectionProperties(configuration, context, null, pluginGroup)
    }

    static SensuParameters getConnectionProperties(Map<String, Object> configuration, PluginStepContext context, INodeEntry entry, SensuPluginGroup pluginGroup) {
        String project = context.getFrameworkProject()
        def framework = context.getFramework()
        String url = configuration.get(SensuEventWorkflowStep.SENSU_API_URL) ?: pluginGroup?.apiUrl ?:
                framework.getProjectProperty(project, PROJECT_URL) ?: framework.getProperty(FRAMEWORK_URL)
        String keyPath = configuration.get(SensuEventWorkflowStep.SENSU_API_KEY) ?: pluginGroup?.apiKey ?:
                framework.getProjectProperty(project, PROJECT_API_KEY) ?: framework.getProperty(FRAMEWORK_API_KEY)
        SensuParameters sensuParameters = new SensuParameters(url: url, apiKey: getPasswordFromKeyStorage(keyPath, context.getStorageTree()))
        if (entry) {
            sensuParameters.entityName = entry.getAttributes().get(SensuEventWorkflowStep.ENTITY_NAME) ?: entry.getNodename()
            sensuParameters.entityNameSpace = entry.getAttributes().get(SensuEventWorkflowStep.ENTITY_NAMESPACE) ?:
                    configuration.get(SensuEventWorkflowStep.ENTITY_NAMESPACE)
        }
        return sensuParameters
    }

    /** The connection for a form's dynamic values, or null when the URL or key is not set or cannot be read. */
    static SensuParameters getDynamicPropertiesConnection(Map<String, Object> projectAndFrameworkValues, Services services, def logger, SensuPluginGroup pluginGroup) {
        String url = projectAndFrameworkValues?.get(SensuEventWorkflowStep.SENSU_API_URL) ?: pluginGroup?.apiUrl
        String keyPath = projectAndFrameworkValues?.get(SensuEventWorkflowStep.SENSU_API_KEY) ?: pluginGroup?.apiKey
        if (!url || !keyPath) {
            return null
        }
        try {
            return new SensuParameters(url: url, apiKey: getPasswordFromKeyStorage(keyPath, services.getService(KeyStorageTree)))
        } catch (Exception e) {
            logger.error("Cannot read the Sensu API key: " + e.message)
            return null
        }
    }

    static List<String> getChecksDynamicProperties(SensuParameters sensuParameters, def logger) {
        try {
            return makeRetroFit(sensuParameters, logger).create(SensuChecksApi).getChecks().execute().body()?.collect { it.metadata?.name } ?: []
        } catch (Exception e) {
            logger.error("Cannot list Sensu checks: " + e.message)
            return []
        }
    }

    static List<String> getHandlersDynamicProperties(SensuParameters sensuParameters, def logger) {
        try {
            return makeRetroFit(sensuParameters, logger).create(SensuHandlersApi).getHandlers().execute().body()?.collect { it.metadata?.name } ?: []
        } catch (Exception e) {
            logger.error("Cannot list Sensu handlers: " + e.message)
            return []
        }
    }

    /** The content of a key storage entry, or null when no path is given. */
    static String getPasswordFromKeyStorage(String path, StorageTree storage) {
        if (!path) {
            return null
        }
        try {
            return storage.getResource(path).getContents().getInputStream().getText()
        } catch (Exception e) {
            throw new StepException("Error accessing ${path}: ${e.message}", SensuFailureReason.KeyStorageError)
        }
    }

    /** A duration such as 90, 30s, 2m, 3h, 1d or 1w (no unit: seconds), in the given unit. */
    static long parseTimeDuration(String duration, TimeUnit unit) {
        Matcher matcher = duration =~ /^\s*(\d+)\s*([smhdw]?)\s*$/
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Invalid time duration: " + duration)
        }
        long seconds = Long.parseLong(matcher.group(1)) * SECONDS_PER_UNIT[matcher.group(2)]
        return unit.convert(seconds, TimeUnit.SECONDS)
    }
}
