/*
 * Reports a Bradaria job's lifecycle to PagerDuty Incident Response, as a project-configured
 * execution lifecycle plugin. Before the job starts it creates an execution record. After the job
 * ends it updates that record, then posts one log-filter output per entry derived from the job's
 * shared context. Both hooks first call canExecutePlugin, which resolves the invocation id, API
 * key and Retrofit client and caches them on instance fields for later calls. Every API call goes
 * through executeCall, which catches failures, records them in encounteredExceptions and logs
 * them, so both hooks return a successful status whatever the API outcome.
 */
package com.bradaria.plugins.pagerduty

import com.dtolabs.bradaria.core.execution.ExecutionException
import com.dtolabs.bradaria.core.execution.ExecutionLifecyclePluginException
import com.dtolabs.bradaria.core.execution.ExecutionLogger
import com.dtolabs.bradaria.core.jobs.ExecutionLifecycleStatus
import com.dtolabs.bradaria.core.jobs.ExecutionLifecycleStatusImpl
import com.dtolabs.bradaria.core.jobs.JobExecutionEvent
import com.dtolabs.bradaria.core.plugins.Plugin
import com.dtolabs.bradaria.core.plugins.configuration.PropertyScope
import com.dtolabs.bradaria.plugins.config.ConfiguredBy
import com.dtolabs.bradaria.plugins.config.Group
import com.dtolabs.bradaria.plugins.descriptions.PluginDescription
import com.dtolabs.bradaria.plugins.descriptions.PluginProperty
import com.dtolabs.bradaria.plugins.jobs.ExecutionLifecyclePlugin

import groovy.transform.CompileStatic

import org.slf4j.Logger
import org.slf4j.LoggerFactory

import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit

@CompileStatic
@Plugin(service = "ExecutionLifecycle", name = "Send Incident Output to Pagerduty")
@PluginDescription(
        title = "Send Incident Output to PagerDuty",
        description = "If enabled, all Incident Output captured during a job will be sent to PagerDuty Incident Response.")
@Group(PagerdutyPluginGroup)
class IncidentOutputTransmissionPlugin implements ExecutionLifecyclePlugin, ConfiguredBy<PagerdutyPluginGroup> {

    /**
     * Execution metadata key that getPdInvocationId reads first.
     */
    public final static String PD_INVOCATION_ID_METADATA_NAME = 'pagerDutyInvocationId'
    /**
     * Job option read only when the metadata key yields nothing.
     */
    public final static String PD_INVOCATION_ID_OPTION_NAME = 'pd_internal_integration_value_invocation_id'
    /**
     * Written to the job log by both hooks whenever canExecutePlugin returns false.
     */
    private final static String ERROR_MESSAGE_NOT_EXECUTABLE =
            "${IncidentOutputTransmissionPlugin.name} plugin has been enabled, " +
                    "but the job has not received appropriate PagerDuty arguments or Pagerduty PluginGroup has not been configured. " +
                    "No data will be sent to Pagerduty."
    private final static Logger logger = LoggerFactory.getLogger(IncidentOutputTransmissionPlugin)

    String pdApiKey
    String authorizationToken
    String pdInvocationId
    PagerdutyPluginGroup pluginGroup
    PagerDutyApiV2 pdApiClient
    /**
     * Holds every exception caught in executeCall; nothing shown clears it, so it grows across
     * calls on the same instance.
     */
    Set<Exception> encounteredExceptions = new HashSet<>()

    /**
     * Passed with proxy_port to makeRetroFit when the API client is built.
     */
    @PluginProperty(title = "Proxy host", description = "Outbound proxy host", required = false, scope = PropertyScope.Project)
    private String proxy_host

    @PluginProperty(title = "Proxy port", description = "Outbound proxy port", required = false, scope = PropertyScope.Project)
    private Integer proxy_port

    @Override
    ExecutionLifecycleStatus beforeJobStarts(JobExecutionEvent event) throws ExecutionLifecyclePluginException {
        if (canExecutePlugin(event)) {
            processJobExecutionStartEvent(event)
        } else {
            event.executionLogger.log(1, ERROR_MESSAGE_NOT_EXECUTABLE)
        }

        // Success is reported even when the plugin was skipped or the API call failed, so this
        // plugin does not stop the job.
        ExecutionLifecycleStatusImpl.builder().successful(true).build()
    }

    @Override
    ExecutionLifecycleStatus afterJobEnds(JobExecutionEvent event) throws ExecutionLifecyclePluginException {
        if (canExecutePlugin(event)) {
            processJobExecutionEndEvent(event)
        } else {
            event.executionLogger.log(1, ERROR_MESSAGE_NOT_EXECUTABLE)
        }

        ExecutionLifecycleStatusImpl.builder().successful(true).build()
    }

    private void processJobExecutionStartEvent(JobExecutionEvent event) {
        def execution = IncidentOutputDataTransformers.toExecution(event)
        def request = new ExecutionMutateRequest()
        request.setExecution(execution)

        Call<ExecutionMutateResponse> apiCall =
                pdApiClient.createExecution(Constants.USER_AGENT_HEADER, authorizationToken, pdInvocationId, request)
        executeCall(apiCall, event.executionLogger, 'Failed to send execution start automation feedback to PagerDuty IR')
    }

    /**
     * The execution record is updated before any log-filter output is sent; a failed update does
     * not stop the outputs, because executeCall does not rethrow.
     */
    private void processJobExecutionEndEvent(JobExecutionEvent event) {
        sendJobExecutionEndDataToPd(event)
        sendJobExecutionEndLogFilterOutputToPd(event)
    }

    private void sendJobExecutionEndLogFilterOutputToPd(JobExecutionEvent event) {
        def executionContext = event.executionContext
        // Falls back to 'undefined' when the context, data context, job or id is missing.
        String jobId = executionContext?.dataContext?.job?.id ?: 'undefined'
        def sharedContext = event.result?.result?.sharedContext
        def feedbackEntries = IncidentOutputDataTransformers.toLogFilterOutputList(jobId, sharedContext)

        // Sends one request per entry, and a failure on one entry does not skip the rest.
        feedbackEntries.forEach {
            def executionId = event.executionId
            def request = new LogFilterOutputCreateRequest()
            request.setOutput(it)

            Call<LogFilterOutputCreateResponse> apiCall = pdApiClient.createExecutionLogFilterOutput(
                    Constants.USER_AGENT_HEADER, authorizationToken, pdInvocationId, executionId, request)
            executeCall(apiCall, event.executionLogger, 'Failed to transmit log filter output data to PagerDuty IR')
        }
    }

    private void sendJobExecutionEndDataToPd(JobExecutionEvent event) {
        def execution = IncidentOutputDataTransformers.toExecution(event)
        def executionId = execution.executionId
        def request = new ExecutionMutateRequest()
        request.setExecution(execution)

        Call<ExecutionMutateResponse> apiCall =
                pdApiClient.updateExecution(Constants.USER_AGENT_HEADER, authorizationToken, pdInvocationId, executionId, request)
        executeCall(apiCall, event.executionLogger, 'Failed to send execution end automation feedback to PagerDuty IR')
    }

    /**
     * Returns the raw response, or null when execute() itself threw. Example: a 404 reply raises
     * an ExecutionException internally, which is caught, recorded and logged, and the 404 response
     * is still returned.
     */
    final <R> Response<R> executeCall(Call<R> apiCall, ExecutionLogger executionLogger, String errorMessage) {
        Response<R> resp = null
        try {
            resp = apiCall.execute()

            // A response counts as failed if it is not 2xx or carries an error body at all.
            if (!resp.successful || resp.errorBody() != null) {
                String errorBody = resp.errorBody() != null ? resp.errorBody().string() : ''
                throw new ExecutionException("Failed to call PagerDuty IR API. " +
                        "Response: ${resp.code()}, Error body: $errorBody", PagerDutyFailureReason.apiError)
            }
        } catch (Exception e) {
            encounteredExceptions.add(e)
            logger.warn(errorMessage, e)
            executionLogger.log(1, errorMessage + ". Error : " + e.message)
        }
        resp
    }

    /**
     * Elvis keeps values cached from an earlier hook, but null or empty values are resolved again
     * on the next call. The key is resolved before the client is built, because
     * getPagerDutyApiClient reads pdApiKey. The token string is rebuilt on every call, even when
     * the key is missing; the Groovy-truth check then returns false, so it is never used.
     */
    boolean canExecutePlugin(JobExecutionEvent event) {
        pdInvocationId = pdInvocationId ?: getPdInvocationId(event)
        pdApiKey = pdApiKey ?: getPdApiKey(event)
        pdApiClient = pdApiClient ?: getPagerDutyApiClient(event.executionLogger)
        authorizationToken = 'Token token=' + pdApiKey

        pdInvocationId && pdApiKey && pdApiClient
    }

    /**
     * Groovy Elvis falls through to the job option when the metadata value is null or empty.
     */
    String getPdInvocationId(JobExecutionEvent event) {
        event.execution?.metadata?.get(PD_INVOCATION_ID_METADATA_NAME) ?:
                event.options?.get(PD_INVOCATION_ID_OPTION_NAME)
    }

    String getPdApiKey(JobExecutionEvent event) {
        // The configured API key may be a key-storage path, which is resolved through the
        // execution's storage tree; a missing plugin group passes null.
        PagerDutyUtil.resolveMaybeStoragePath(event.executionContext?.storageTree, pluginGroup?.apiKey)
    }

    /**
     * Uses the PagerDuty base URL, the optional proxy settings and the currently resolved
     * pdApiKey.
     */
    private PagerDutyApiV2 getPagerDutyApiClient(Object logger) {
        Retrofit retrofit = PagerDutyUtil.makeRetroFit(
                pluginGroup?.apiUrl ?: Constants.PAGERDUTY_API_URL, proxy_host, proxy_port, logger, [pdApiKey]
        )
        retrofit.create(PagerDutyApiV2)
    }
}
