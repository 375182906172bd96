/*
 * A Bradaria workflow step that opens a Datadog incident. getDescription declares the step's
 * settings; severity and state are free-select fields whose options come from dynamicProperties,
 * which reads the allowed values for those two fields from Datadog. executeStep resolves the site
 * URL and key storage paths, reads the secrets, and builds a CreateIncidentRequest with optional
 * severity, state and commander. It sends the request through a Retrofit client and writes the new
 * incident id to the step output. Each Retrofit client is built on its first use and kept in a
 * field, so later calls on the same instance reuse it.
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
import com.bradaria.plugins.datadog.incidents.model.CreateIncidentRequest
import com.bradaria.plugins.datadog.incidents.model.CreateIncidentRequestData
import com.bradaria.plugins.datadog.incidents.model.DatadogCreateIncidentApi
import com.bradaria.plugins.datadog.incidents.model.DatadogIncidentApi
import com.bradaria.plugins.datadog.incidents.model.StateValidValue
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
 * Plugin for Datadog Service to manage incidents
 */
@Plugin(name = DataDogCreateIncident.PROVIDER_NAME, service = "WorkflowStep")
@PluginDescription(
    title = 'Datadog / Incident / Create',
    description = 'Create a DataDog Incident'
)
/**
 * The injected plugin group supplies fallback URL and key paths whenever the step configuration
 * leaves them empty; executeStep and dynamicProperties both dereference pluginGroup directly.
 */
class DataDogCreateIncident implements StepPlugin, Describable, DynamicProperties, ConfiguredBy<DatadogPluginGroup> {
    public static final String PROVIDER_NAME = "datadog-create-incident"
    public static final String PROVIDER_TITLE = 'Datadog / Incident / Create'
    public static final String PROVIDER_DESCRIPTION = 'Create a DataDog Incident'
    /**
     * These names serve as both the property names in the description and the keys read from the
     * configuration map in executeStep.
     */
    public static final String DD_INCIDENT_TITLE = "title"
    public static final String DD_COMMANDER_ID = "id"
    public static final String DD_CUSTOMER_IMPACTED = "impacted"
    public static final String DD_CUSTOMER_SCOPE = "scope"

    /**
     * Assigned lazily in executeStep on first run. If it is already set, no Retrofit instance is
     * built and the configured site URL is not consulted.
     */
    DatadogCreateIncidentApi client
    /**
     * Used only by dynamicProperties; it is created on first call from the URL resolved at that
     * time.
     */
    DatadogIncidentApi update_client
    DatadogPluginGroup pluginGroup

    /**
     * Severity and state use freeSelect with dynamicValues, so users may pick a value offered by
     * dynamicProperties or type their own. The API and APP key fields hold key storage paths under
     * "keys", filtered to password entries, and the mappings let framework and project properties
     * fill them.
     */
    Description getDescription() {
        DescriptionBuilder builder = DescriptionBuilder.builder().name(PROVIDER_NAME).title(PROVIDER_TITLE)
            .pluginGroup(DatadogPluginGroup.class).description(PROVIDER_DESCRIPTION)
            .property(
                PropertyBuilder.builder().string(DD_INCIDENT_TITLE)
                    .title('Incident title')
                    .description('The title of the incident you are creating' )
                    .required(true).build())
            .property(
                PropertyBuilder.builder().string(DD_COMMANDER_ID)
                    .title('Incident Commander')
                    .description('This is the commander of the incident')
                    .required(false).build()
            )
            .property(
                PropertyBuilder.builder().string(DD_CUSTOMER_SCOPE)
                    .title('Incident customer scope')
                    .description('The scope of the incident you are creating' )
                    .required(false).build())
            .property(
                    PropertyBuilder.builder().freeSelect(Constants.DD_SEVERITY)
                            .title('Severity')
                            .description('The severity of the incident you are creating' )
                            .dynamicValues(true)
                            .required(false).build())
            .property(
                    PropertyBuilder.builder().freeSelect(Constants.DD_STATE)
                            .title('State of the incident')
                            .description('The new state of the incident' )
                            .required(false)
                            .dynamicValues(true)
                            .build())
            .property(
                PropertyUtil.bool(
                    DD_CUSTOMER_IMPACTED,
                    "Customer Impacted",
                    "Customer impact bool",
                    false,
                    null,
                    PropertyScope.Instance
                )
            )
            .property(
                PropertyBuilder.builder().string(Constants.DD_CLIENT_API_URL_NAME)
                    .title("Site URL")
                    .description('The Datadog site URL you use to login, which will serve as your base API URL.')
                    .required(false)
                    .renderingOptions([(StringRenderingConstants.GROUP_NAME): 'Connection'])
                    .build()
            )
            .property(
                PropertyBuilder.builder()
                    .string(Constants.DD_CLIENT_API_KEY)
                    .title('API Key')
                    .description('API Key')
                    .scope(PropertyScope.Instance)
                    .required(false)
                    .renderingOptions([
                        (StringRenderingConstants.GROUP_NAME)             : 'Connection',
                        (StringRenderingConstants.SELECTION_ACCESSOR_KEY)   : StringRenderingConstants.SelectionAccessor.STORAGE_PATH,
                        (StringRenderingConstants.STORAGE_PATH_ROOT_KEY)    : "keys",
                        (StringRenderingConstants.STORAGE_FILE_META_FILTER_KEY): "Bradaria-data-type=password",

                    ])
                    .build()
            )
            .property(
                PropertyBuilder.builder()
                    .string(Constants.DD_CLIENT_APP_KEY)
                    .title('APP Key')
                    .description('APP Key')
                    .scope(PropertyScope.Instance)
                    .required(false)
                    .renderingOptions([
                        (StringRenderingConstants.GROUP_NAME)             : 'Connection',
                        (StringRenderingConstants.SELECTION_ACCESSOR_KEY)   : StringRenderingConstants.SelectionAccessor.STORAGE_PATH,
                        (StringRenderingConstants.STORAGE_PATH_ROOT_KEY)    : "keys",
                        (StringRenderingConstants.STORAGE_FILE_META_FILTER_KEY): "Bradaria-data-type=password",

                    ])
                    .build()
            )
            .frameworkMapping(Constants.DD_CLIENT_API_KEY,Constants.FRAMEWORK_API_KEY)
            .frameworkMapping(Constants.DD_CLIENT_APP_KEY,Constants.FRAMEWORK_APP_KEY)
            .mapping(Constants.DD_CLIENT_API_KEY,Constants.PROJECT_API_KEY)
            .mapping(Constants.DD_CLIENT_APP_KEY,Constants.PROJECT_APP_KEY)
        // The built Description is what Bradaria uses to render and validate the step form.
        builder.build()
    }

    @Override
    void executeStep(final PluginStepContext context, final Map<String, Object> configuration)
        throws StepException {
        // Resolution order is step configuration first, then plugin group; Groovy's Elvis operator
        // treats an empty string the same as a missing value.
        String apiUrl = configuration.get(Constants.DD_CLIENT_API_URL_NAME) ?: this.pluginGroup.apiUrl
        String apiKeyPath = configuration.get(Constants.DD_CLIENT_API_KEY)?:this.pluginGroup.api_key
        String appKeyPath = configuration.get(Constants.DD_CLIENT_APP_KEY)?:this.pluginGroup.app_key
        String commanderId = configuration.get(DD_COMMANDER_ID)
        // The boolean property arrives as a string here; it is converted only when non-empty, so
        // an unset value leaves impact_bool null rather than false.
        String customerImpacted = configuration.get(DD_CUSTOMER_IMPACTED)
        String customerScope = configuration.get(DD_CUSTOMER_SCOPE)
        String title = configuration.get(DD_INCIDENT_TITLE)
        String severity = configuration.get(Constants.DD_SEVERITY)
        String state = configuration.get(Constants.DD_STATE)

        Boolean impact_bool = null
        if (customerImpacted)
            // Groovy's String.toBoolean accepts "true", "y" or "1", ignoring case and surrounding
            // whitespace; "false" or any other text gives false.
            impact_bool = customerImpacted.toBoolean()

        // A third fallback after step configuration and plugin group: the framework-level
        // property.
        if (!apiKeyPath) {
            //try to load api key from Framework property
            apiKeyPath = context.getFramework().getProperty(DatadogUtil.FRAMEWORK_API_KEY)
        }
        if (!appKeyPath) {
            //try to load app key from Framework property
            appKeyPath = context.getFramework().getProperty(DatadogUtil.FRAMEWORK_APP_KEY)
        }

        // Both paths must resolve by this point; otherwise the step fails with an authentication
        // reason before any key storage lookup or network call.
        if (!apiKeyPath || !appKeyPath) {
            throw new StepException("API key and APP key must be set (framework or project level)", DDFailureReason.AuthenticationError)
        }

        // The configured values are storage paths, not secrets; they are resolved here to the
        // stored password contents.
        String apiKey = DatadogUtil.getPasswordFromKeyStorage(apiKeyPath,context)
        String appKey = DatadogUtil.getPasswordFromKeyStorage(appKeyPath,context)

        // Only the supplied fields are populated. For example, severity "SEV-2" with no state
        // yields fields carrying only a severity dropdown. Neither supplied yields an empty fields
        // object rather than null.
        UpdateRequestFields fields = null
        if (severity && !state ) {
            fields = new UpdateRequestFields(severity: new UpdateRequestSeverity(value: severity, type: "dropdown"))
        } else if (!severity && state) {
            fields = new UpdateRequestFields(state: new UpdateRequestState(value: state, type: "dropdown"))
        } else if (severity && state) {
            fields = new UpdateRequestFields(state: new UpdateRequestState(value: state, type: "dropdown"),severity: new UpdateRequestSeverity(value: severity, type: "dropdown"))
        } else {
            fields = new UpdateRequestFields()
        }
        UpdateStatusAttributes attributes = new UpdateStatusAttributes(
                customerImpacted: impact_bool,
                customerImpactScope: customerScope,
                fields: fields,
                title: title
        )
        // With a commander id, the request carries a relationship pointing at a "users" record
        // with that id; without one, an empty relationships object is sent instead of omitting it.
        CreateIncidentRequest request = null
        if (commanderId) {
            UpdateRequestRelationships relationships = new UpdateRequestRelationships(commanderUser: new CommanderReqData(data: new CommanderData(id: commanderId,type: "users")))
            request = new CreateIncidentRequest(
                data: new CreateIncidentRequestData(
                    attributes: attributes,
                    relationships: relationships,
                    type: "incidents"
                )
            )
        } else {
            request = new CreateIncidentRequest(
                data: new CreateIncidentRequestData(
                    attributes: attributes,
                    type: "incidents",
                    relationships: new UpdateRequestRelationships()
                )
            )
        }

        // Built once per instance from the apiUrl of the first execution.
        if (!client){
            Retrofit retrofit = DatadogUtil.makeRetroFit(apiUrl, context.getLogger())
            client = retrofit.create(DatadogCreateIncidentApi)
        }

        Response results = null
        // Only transport-level exceptions land in the catch and become a ConnectionError. A
        // non-2xx HTTP reply does not throw from Retrofit's execute; it is handled by the
        // errorBody check below.
        try {
            results = client.createIncident(apiKey,appKey,request).execute()
        } catch (Exception e) {
            context.getLogger().log(0, "Error : ${e.message}")
            throw new StepException(
                    "Error sending event: ${e.message}",
                    DDFailureReason.ConnectionError
            )
        }
        // On an error response body() is null, so data_id is null. The output is written before
        // the error check, so dd_incident_id is set even when the step then fails.
        String data_id = results.body()?.data?.id
        context.getExecutionContext().getOutputContext().addOutput("data", "dd_incident_id", data_id)

        Map meta = new HashMap()
        // errorBody is non-null only for a non-2xx reply; its text is logged at level 0 and
        // becomes the StepException message with an EventFormat reason.
        if (results.errorBody()) {
            context.getLogger().log(0, 'Error sending the event')
            Gson gson = new Gson()
            // Passing a String to Gson.toJson produces a quoted, escaped JSON string literal, not
            // the raw body text.
            String errorBody = results.errorBody().string()
            context.getLogger().log(0, gson.toJson(errorBody), meta)
            throw new StepException(
                errorBody,
                DDFailureReason.EventFormat
            )
        }
        def response = results.body()
        // This metadata marks the logged line as JSON so the log viewer can render the response
        // body accordingly.
        meta.put("content-data-type", "application/json")

        Gson gson = new Gson()
        // A successful response is logged at level 2 as serialized JSON; nothing else is returned,
        // since the incident id was already published to the output context.
        context.getLogger().log(2, gson.toJson(response), meta)

    }

    /**
     * dynamicProperties has no step context or step logger, so it logs through this class-level
     * SLF4J logger.
     */
    static Logger logger = LoggerFactory.getLogger(DataDogCreateIncident)

    /**
     *
     * @param projectAndFrameworkValues includes resolved framework/project property values for configuration properties that specified a project/framework property to use
     * @return dynamic properties to use as configuration values
     */
    @Override
    Map<String, Object> dynamicProperties(Map<String, Object> projectAndFrameworkValues, Services services) {
        // Same step-then-plugin-group order as executeStep, but there is no framework-property
        // fallback here.
        String apiKeyPath = projectAndFrameworkValues.get(Constants.DD_CLIENT_API_KEY)?:this.pluginGroup.api_key
        String appKeyPath = projectAndFrameworkValues.get(Constants.DD_CLIENT_APP_KEY)?:this.pluginGroup.app_key
        String apiUrl = projectAndFrameworkValues.get(Constants.DD_CLIENT_API_URL_NAME)?:this.pluginGroup.apiUrl

        // Secrets are read through the key storage service from Services, since no step context
        // exists when building the form.
        StorageTree storageTree = services.getService(KeyStorageTree)

        String apiKey = DatadogUtil.getPasswordFromKeyStorage(apiKeyPath,storageTree)
        String appKey = DatadogUtil.getPasswordFromKeyStorage(appKeyPath,storageTree)

        Map dynamicValues = new LinkedHashMap()

        // The non-short-circuit | evaluates both sides; a missing key only produces a warning and
        // the lookups still run, with any resulting failure caught below.
        if (!apiKey | !appKey ) {
            logger.warn("API key not set - can't get user / escalation policies ")
        }

        try {
            if (!update_client){
                Retrofit retrofit = DatadogUtil.makeRetroFit(apiUrl, logger)
                update_client = retrofit.create(DatadogIncidentApi)
            }

            // getField returns the allowed values Datadog reports for the named incident field.
            List<StateValidValue> values = DatadogUtil.getField(update_client,apiKey,appKey,Constants.DD_STATE)

            // Options map value to display name; TreeMap orders them by value, so the dropdown
            // lists entries alphabetically by their stored value rather than in API order.
            Map fields = new TreeMap()
            for (StateValidValue field in values) {
                fields.put(field.value,field.displayName)
            }
            // LinkedHashMap keeps insertion order, so the state options are stored before
            // severity.
            dynamicValues.put(Constants.DD_STATE,fields)

            // Same lookup and mapping as for state, repeated for the severity field.
            List<StateValidValue> severity_values = DatadogUtil.getField(update_client,apiKey,appKey,Constants.DD_SEVERITY)
            Map sev_fields = new TreeMap()
            for (StateValidValue field in severity_values) {
                sev_fields.put(field.value,field.displayName)
            }

            dynamicValues.put(Constants.DD_SEVERITY,sev_fields)
        } catch (Exception e) {
            logger.error(e.message)
        }
        // An empty map leaves both free-select fields without suggested values, though users can
        // still type one.
        return dynamicValues
    }
}
