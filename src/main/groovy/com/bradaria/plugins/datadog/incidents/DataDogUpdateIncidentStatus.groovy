/*
 * Implements a Bradaria workflow step that changes an existing Datadog incident through the Datadog
 * incident API. getDescription declares the step's form, and dynamicProperties fills the severity
 * choices on that form by querying Datadog. executeStep resolves the site URL and the key-storage
 * paths, reads the secret keys, builds an UpdateRequest from the form values, and sends it
 * synchronously. It logs the JSON response, or fails the step with a StepException. Both methods
 * share the lazily created client field, so whichever runs first builds it with its own URL and
 * later calls reuse it.
 */
package com.bradaria.plugins.datadog.incidents

import com.dtolabs.bradaria.core.execution.workflow.steps.StepException
import com.dtolabs.bradaria.core.plugins.Plugin
import com.dtolabs.bradaria.core.plugins.configuration.Describable
import com.dtolabs.bradaria.core.plugins.configuration.Description
import com.dtolabs.bradaria.core.plugins.configuration.DynamicProperties
import com.dtolabs.bradaria.core.plugins.configuration.PropertyScope
import com.dtolabs.bradaria.core.plugins.configuration.PropertyUtil
import com.dtolabs.bradaria.core.plugins.configuration.StringRenderingConstants
import com.dtolabs.bradaria.core.storage.StorageTree
import com.dtolabs.bradaria.core.storage.keys.KeyStorageTree
import com.dtolabs.bradaria.plugins.config.ConfiguredBy
import com.dtolabs.bradaria.plugins.descriptions.PluginDescription
import com.dtolabs.bradaria.plugins.step.PluginStepContext
import com.dtolabs.bradaria.plugins.step.StepPlugin
import com.dtolabs.bradaria.plugins.util.DescriptionBuilder
import com.dtolabs.bradaria.plugins.util.PropertyBuilder
import com.google.gson.Gson
import com.bradaria.plugins.datadog.Constants
import com.bradaria.plugins.datadog.DDFailureReason
import com.bradaria.plugins.datadog.DatadogPluginGroup
import com.bradaria.plugins.datadog.DatadogUtil
import com.bradaria.plugins.datadog.incidents.model.CommanderData
import com.bradaria.plugins.datadog.incidents.model.CommanderReqData
import com.bradaria.plugins.datadog.incidents.model.DatadogIncidentApi
import com.bradaria.plugins.datadog.incidents.model.StateValidValue
import com.bradaria.plugins.datadog.incidents.model.UpdateRequest
import com.bradaria.plugins.datadog.incidents.model.UpdateRequestData
import com.bradaria.plugins.datadog.incidents.model.UpdateRequestFields
import com.bradaria.plugins.datadog.incidents.model.UpdateRequestRelationships
import com.bradaria.plugins.datadog.incidents.model.UpdateRequestSeverity
import com.bradaria.plugins.datadog.incidents.model.UpdateRequestState
import com.bradaria.plugins.datadog.incidents.model.UpdateStatusAttributes
import org.bradaria.app.spi.Services
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Registers the class as a WorkflowStep provider, so the step appears in job workflows under
 * PROVIDER_TITLE.
 */
@Plugin(name = DataDogUpdateIncidentStatus.PROVIDER_NAME, service = "WorkflowStep")
@PluginDescription(title = DataDogUpdateIncidentStatus.PROVIDER_TITLE, description = DataDogUpdateIncidentStatus.PROVIDER_DESCRIPTION)
class DataDogUpdateIncidentStatus implements StepPlugin, DynamicProperties, Describable, ConfiguredBy<DatadogPluginGroup>{
    public static final String PROVIDER_NAME = "datadog-update-status"
    public static final String PROVIDER_TITLE = "Datadog / Incident / Update Status"
    public static final String PROVIDER_DESCRIPTION = "Update the Status of an Incident"
    /**
     * The string constants here are the configuration keys read back in executeStep.
     */
    public static final String DD_INCIDENT_ID = "id"
    public static final String DD_INCIDENT_TITLE = "title"
    public static final String DD_COMMANDER_ID = "commander"
    public static final String DD_CUSTOMER_IMPACTED = "impacted"
    public static final String DD_CUSTOMER_SCOPE = "scope"

    /**
     * The Retrofit-backed API client is created on first use and then kept, so a later call with a
     * different site URL still talks to the first one.
     */
    DatadogIncidentApi client
    /**
     * Supplied through ConfiguredBy; its URL and key paths are read only when the step's own value
     * is empty or missing.
     */
    DatadogPluginGroup pluginGroup

    static Logger logger = LoggerFactory.getLogger(DataDogUpdateIncidentStatus)

    @Override
    Description getDescription() {
        // Severity is marked with dynamicValues, so its choices come from dynamicProperties. The
        // key properties take defaults from the framework and project properties named in the
        // frameworkMapping and mapping calls at the end.
        return DescriptionBuilder.builder()
                .name(PROVIDER_NAME)
                .title(PROVIDER_TITLE)
                .pluginGroup(DatadogPluginGroup)
                .description(PROVIDER_DESCRIPTION)
                .property(
                        PropertyBuilder.builder()
                                .string(DD_INCIDENT_TITLE)
                                .title("Incident title")
                                .description("The title of the incident you are updating")
                                .required(false)
                                .build()
                ).property(
                        PropertyBuilder.builder()
                                .string(DD_INCIDENT_ID)
                                .title("Incident ID")
                                .description("The ID of the incident you want to update")
                                .required(true)
                                .build()
                ).property(
                        PropertyBuilder.builder()
                                .string(DD_COMMANDER_ID)
                                .title("Incident Commander")
                                .description("This is the new commander of the incident you are updating")
                                .required(false)
                                .build()
                ).property(
                        PropertyBuilder.builder()
                                .string(DD_CUSTOMER_SCOPE)
                                .title("Incident customer scope")
                                .description("The scope of the incident you are updating")
                                .required(false)
                                .build()
                ).property(
                        PropertyBuilder.builder()
                                .freeSelect(Constants.DD_SEVERITY)
                                .title("Severity")
                                .description("The severity of the incident you are updating")
                                .dynamicValues(true)
                                .required(false)
                                .build()
                ).property(
                        PropertyBuilder.builder()
                                .freeSelect(Constants.DD_STATE)
                                .title("State of the incident")
                                .description("The new state of the incident")
                                .required(false)
                                .build()
                ).property(
                        PropertyUtil.bool(DD_CUSTOMER_IMPACTED, "Customer Impacted", "Customer impact bool", false, null, PropertyScope.Instance)
                ).property(
                        PropertyBuilder.builder()
                                .freeSelect(DD_CUSTOMER_IMPACTED)
                                .title("Customer Impacted")
                                .description("Was the customer impacted?")
                                .values("true","false")
                                .required(true)
                                .build()
                ).property(
                        PropertyBuilder.builder()
                                .string(Constants.DD_CLIENT_API_URL_NAME)
                                .title("Site URL")
                                .description("The Datadog site URL you use to login, which will serve as your base API URL.")
                                .required(false)
                                .renderingOptions([(StringRenderingConstants.GROUP_NAME): "Connection"])
                                .build()
                ).property(
                        PropertyBuilder.builder()
                                .string(Constants.DD_CLIENT_API_KEY)
                                .title("API Key")
                                .description("API Key")
                                .scope(PropertyScope.Instance)
                                .required(false)
                                .renderingOptions([
                                        (StringRenderingConstants.GROUP_NAME): "Connection",
                                        (StringRenderingConstants.SELECTION_ACCESSOR_KEY): StringRenderingConstants.SelectionAccessor.STORAGE_PATH,
                                        (StringRenderingConstants.STORAGE_PATH_ROOT_KEY): "keys",
                                        (StringRenderingConstants.STORAGE_FILE_META_FILTER_KEY): "Bradaria-data-type=password"
                                ])
                                .build()
                ).property(
                        PropertyBuilder.builder()
                                .string(Constants.DD_CLIENT_APP_KEY)
                                .title("APP Key")
                                .description("APP Key")
                                .scope(PropertyScope.Instance)
                                .required(false)
                                .renderingOptions([
                                        (StringRenderingConstants.GROUP_NAME): "Connection",
                                        (StringRenderingConstants.SELECTION_ACCESSOR_KEY): StringRenderingConstants.SelectionAccessor.STORAGE_PATH,
                                        (StringRenderingConstants.STORAGE_PATH_ROOT_KEY): "keys",
                                        (StringRenderingConstants.STORAGE_FILE_META_FILTER_KEY): "Bradaria-data-type=password"
                                ])
                                .build()
                ).frameworkMapping(
                Constants.DD_CLIENT_API_KEY,
                Constants.FRAMEWORK_API_KEY
        ).frameworkMapping(
                Constants.DD_CLIENT_APP_KEY,
                Constants.FRAMEWORK_APP_KEY
        ).mapping(
                Constants.DD_CLIENT_API_KEY,
                Constants.PROJECT_API_KEY
        ).mapping(
                Constants.DD_CLIENT_APP_KEY,
                Constants.PROJECT_APP_KEY
        )
                .build()
    }

    /**
     * Each run resolves settings in this order: step configuration, then plugin group, then
     * framework properties (for keys only). It then sends a single PATCH-style update and fails
     * the step on any transport or HTTP error.
     */
    @Override
    void executeStep(PluginStepContext context, Map<String, Object> configuration) throws StepException {

        // The Elvis operator treats an empty string like null, so a blank Site URL falls back to
        // the plugin group's value.
        String apiUrl= configuration.get(Constants.DD_CLIENT_API_URL_NAME)?:pluginGroup.apiUrl
        String apiKeyPath = configuration.get(Constants.DD_CLIENT_API_KEY)?:pluginGroup.api_key
        String appKeyPath = configuration.get(Constants.DD_CLIENT_APP_KEY)?:pluginGroup.app_key
        String commanderId = configuration.get(DD_COMMANDER_ID)
        String customerImpacted = configuration.get(DD_CUSTOMER_IMPACTED)
        String customerScope = configuration.get(DD_CUSTOMER_SCOPE)
        String title = configuration.get(DD_INCIDENT_TITLE)
        String severity = configuration.get(Constants.DD_SEVERITY)
        String id = configuration.get(DD_INCIDENT_ID)
        // Customer impact stays null when unset rather than defaulting to false. Groovy's
        // toBoolean turns "true" into true and "false" into false, and a blank value leaves null.
        Boolean impact_bool = null
        if (customerImpacted) {
            impact_bool = customerImpacted.toBoolean()
        }

        //Check for keys
        if (!apiKeyPath) {
            // This is the last fallback for each key path: a framework property, consulted only
            // after the step config and the plugin group gave nothing.
            apiKeyPath = context.getFramework().getProperty(DatadogUtil.FRAMEWORK_API_KEY)
        }
        if (!appKeyPath) {
            appKeyPath = context.getFramework().getProperty(DatadogUtil.FRAMEWORK_APP_KEY)
        }
        // The step stops here, before any key-storage lookup or network call, and reports an
        // AuthenticationError.
        if (!apiKeyPath || !appKeyPath) {
            throw new StepException(
                    "API key and APP key must be set (framework or project level)",
                    DDFailureReason.AuthenticationError
            )
        }

        // Get the key from Key Storage
        String apiKey = DatadogUtil.getPasswordFromKeyStorage(apiKeyPath,context)
        // The configured values are storage paths, not secrets, so both are resolved to the actual
        // key text before the request is built.
        String appKey = DatadogUtil.getPasswordFromKeyStorage(appKeyPath,context)

        // Create new Update Status Attributes
        UpdateStatusAttributes attributes = null
        // The severity goes into the fields only when one is chosen. With no severity, the
        // attributes carry scope, impact, title and an empty fields object.
        if (severity) {
            attributes = new UpdateStatusAttributes(
                    customerImpactScope: customerScope,
                    customerImpacted: impact_bool,
                    title: title,
                    fields: new UpdateRequestFields(
                            severity: new UpdateRequestSeverity(
                                    type: "dropdown",
                                value: severity)))
        }
        else{
            // Without a severity, the fields object is still present but empty.
            attributes = new UpdateStatusAttributes(
                    customerImpactScope: customerScope,
                    customerImpacted: impact_bool,
                    title: title,
                    fields: new UpdateRequestFields()
            )
        }

        String state = configuration.get(Constants.DD_STATE)
        if (state) {
            attributes.fields.state = new UpdateRequestState(value: state, type: "dropdown")
        }

        // Create new Update Request
        UpdateRequest request = null
        // A commander ID becomes a relationship to a "users" resource. For example, commander
        // abc123 yields commanderUser.data {id: abc123, type: users}.
        if (commanderId) {
            UpdateRequestRelationships relationships = new UpdateRequestRelationships(
                    commanderUser: new CommanderReqData(
                            data: new CommanderData(
                                    id: commanderId,
                                    type: "users"))
            )
            request = new UpdateRequest(
                    data: new UpdateRequestData(
                            attributes: attributes,
                            type: "incidents",
                            relationships: relationships))
        }
        else{
            // Without a commander, an empty relationships object is still sent.
            request = new UpdateRequest(
                    data: new UpdateRequestData(
                            attributes: attributes,
                            type: "incidents",
                            relationships: new UpdateRequestRelationships()))
        }

        // Setup the connection
        Response results = null
        // Builds the client only if none exists yet. The same client may already have been built
        // by dynamicProperties.
        if (!client) {
            Retrofit retrofit = DatadogUtil.makeRetroFit(apiUrl,context.getLogger())
            client = retrofit.create(DatadogIncidentApi.class)
        }

        // Fire off API call and log results
        try{
            // execute() runs the HTTP call on this thread. Any exception, such as a network
            // failure or a bad URL, is logged and rethrown as a ConnectionError.
            results = client.updateIncident(apiKey, appKey, id, request).execute()
        } catch (Exception e){
            context.getLogger().log(0,"Error : ${e.message}")
            throw new StepException(
                    "Error sending event: ${e.message}",
                    DDFailureReason.ConnectionError
            )
        }
        // Starts empty, so error lines carry no extra metadata. The content type is added only
        // before the success log.
        Map meta = new HashMap<String, String>()
        // Retrofit fills errorBody only for a non-success HTTP status. A successful response falls
        // through to the body logging below.
        if (results.errorBody()) {
            context.getLogger().log(0,"Error sending the event")
            // the error body can only be read once
            String errorBody = results.errorBody().string()
            Gson gson = new Gson()
            // Serialising a String with Gson wraps it in quotes and escapes it, so the raw error
            // text is logged as one JSON string.
            context.getLogger().log(0,gson.toJson(errorBody),meta)
            // The Datadog error text becomes the step failure message, reported as EventFormat.
            throw new StepException(
                    errorBody,
                    DDFailureReason.EventFormat
            )
        }

        // Log the results
        def response = results.body()
        // Tags the log entry as JSON so Bradaria can render the response body in a structured way.
        meta.put("content-data-type","application/json")
        Gson gson = new Gson()
        // The successful response is logged at level 2, whereas the error lines above use level 0.
        context.getLogger().log(2,gson.toJson(response),meta)

    }

    /**
     * Called by Bradaria to fill dynamic form choices. It returns a map whose only possible key is
     * the severity property, mapped to value→display-name pairs.
     */
    @Override
    Map<String, Object> dynamicProperties(Map<String, Object> projectAndFrameworkValues, Services services) {

        // Uses the same precedence as executeStep, except there is no framework-property fallback
        // for the keys.
        String apiKeyPath = projectAndFrameworkValues.get(Constants.DD_CLIENT_API_KEY)?: pluginGroup.api_key
        String appKeyPath = projectAndFrameworkValues.get(Constants.DD_CLIENT_APP_KEY)?:pluginGroup.app_key
        String apiUrl= projectAndFrameworkValues.get(Constants.DD_CLIENT_API_URL_NAME)?:pluginGroup.apiUrl

        // No step context exists here, so key storage is reached through the services container
        // instead.
        StorageTree storageTree = services.getService(KeyStorageTree)

        String apiKey = DatadogUtil.getPasswordFromKeyStorage(apiKeyPath,storageTree)
        String appKey = DatadogUtil.getPasswordFromKeyStorage(appKeyPath,storageTree)

        Map dynamicValues = new LinkedHashMap<String,Object>()

        // Missing keys only produce a warning. The lookup is still attempted, and any failure it
        // causes is absorbed by the catch below.
        if (!apiKey || !appKey) {
            logger.warn("API key not set - can't get user / escalation policies ")
        }
        try {
            // Built with the static class logger, because no step logger is available outside a
            // step run.
            if (!client) {
                Retrofit retrofit = DatadogUtil.makeRetroFit(apiUrl,logger)
                client = retrofit.create(DatadogIncidentApi.class)
            }

            // Asks Datadog for the valid values of the severity field. Each entry is read as a
            // StateValidValue.
            List values = DatadogUtil.getField(
                    client,
                    apiKey,
                    appKey,
                    Constants.DD_SEVERITY
            )

            // A TreeMap orders choices by value. For example, entries SEV-2 then SEV-1 appear as
            // SEV-1, SEV-2. A repeated value keeps the last display name.
            Map fields = new TreeMap<String, String>()
            for (StateValidValue field in values) {
                fields.put(field.value, field.displayName)
            }
            dynamicValues.put(Constants.DD_SEVERITY, fields)

        } catch (Exception e) {
            logger.error(e.message)
        }
        // The result is empty whenever the lookup failed, leaving severity as a free-text field.
        return dynamicValues
    }
}
