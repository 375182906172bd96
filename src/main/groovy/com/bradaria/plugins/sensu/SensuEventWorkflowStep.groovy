/*
 * Bradaria node step that sends a Sensu event for each target node and then logs the check stored
 * for that event as JSON. getDescription declares the step's form fields, and the connection
 * fields can fall back to project or framework properties. executeNodeStep resolves connection
 * parameters through SensuUtil and builds the events API client on first use. It then hands the
 * step configuration to EventManager to send the event, and fails the step if the send throws or
 * returns an error body. dynamicProperties fills the handler options list from the Sensu server
 * whenever connection parameters can be resolved.
 */
package com.bradaria.plugins.sensu

import com.dtolabs.bradaria.core.common.INodeEntry
import com.dtolabs.bradaria.core.execution.workflow.steps.StepException
import com.dtolabs.bradaria.core.execution.workflow.steps.node.NodeStepException
import com.dtolabs.bradaria.core.plugins.Plugin
import com.dtolabs.bradaria.core.plugins.configuration.Describable
import com.dtolabs.bradaria.core.plugins.configuration.Description
import com.dtolabs.bradaria.core.plugins.configuration.DynamicProperties
import com.dtolabs.bradaria.core.plugins.configuration.PropertyScope
import com.dtolabs.bradaria.core.plugins.configuration.StringRenderingConstants
import com.dtolabs.bradaria.plugins.config.ConfiguredBy
import com.dtolabs.bradaria.plugins.descriptions.PluginDescription
import com.dtolabs.bradaria.plugins.step.NodeStepPlugin
import com.dtolabs.bradaria.plugins.step.PluginStepContext
import com.dtolabs.bradaria.plugins.util.DescriptionBuilder
import com.dtolabs.bradaria.plugins.util.PropertyBuilder
import com.google.gson.Gson
import com.bradaria.plugins.sensu.model.Event
import com.bradaria.plugins.sensu.model.SensuEventsApi
import com.bradaria.plugins.sensu.model.SensuHandlersApi
import com.bradaria.plugins.sensu.model.SensuParameters
import org.bradaria.app.spi.Services
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Registered under the WorkflowNodeStep service, so Bradaria calls executeNodeStep once for every
 * node the step targets; the provider name is the identifier saved in job definitions.
 */
@Plugin(service="WorkflowNodeStep", name=SensuEventWorkflowStep.PROVIDER_NAME)
@PluginDescription(title = SensuEventWorkflowStep.PROVIDER_TITLE, description = SensuEventWorkflowStep.PROVIDER_DESCRIPTION)
class SensuEventWorkflowStep  implements NodeStepPlugin, Describable, DynamicProperties, ConfiguredBy<SensuPluginGroup>{
    static Logger logger = LoggerFactory.getLogger(SensuEventWorkflowStep.class)
    public static final String PROVIDER_NAME = 'sensu-event-step'
    public static final String PROVIDER_TITLE = 'Sensu / Send Event Node Step'
    public static final String PROVIDER_DESCRIPTION = 'Create a new Sensu event'

    /**
     * These two keys must match the keys used in the frameworkMapping and mapping calls below, or
     * blank instance values would not be filled from project or framework settings.
     */
    public static final String SENSU_API_KEY = 'api_key'
    public static final String SENSU_API_URL = 'api_url'

    public static final String ENTITY_NAME = 'entityName'
    public static final String ENTITY_NAMESPACE = 'entityNameSpace'

    public static final String CHECK_NAME = 'check_name'
    public static final String CHECK_HANDLERS = 'check_handlers'
    public static final String CHECK_STATE = 'check_state'
    public static final String CHECK_STATUS = 'check_status'
    public static final String CHECK_OUTPUT = 'check_output'
    public static final String CHECK_IS_SILENCED = 'v_issilenced'
    public static final String CHECK_INTERVAL = 'check_interval'

    /**
     * Created lazily in executeNodeStep and then kept for later executions on this instance; a
     * value set beforehand skips building the Retrofit client entirely.
     */
    SensuEventsApi sensuEventsApi
    SensuHandlersApi sensuHandlersApi
    /**
     * Supplied through ConfiguredBy and passed to SensuUtil, which uses it when resolving
     * connection parameters for both execution and dynamic properties.
     */
    SensuPluginGroup pluginGroup

    /**
     * State and status use freeSelect, so besides the listed choices a user may type other values;
     * status labels follow the usual 0 success, 1 warning, 2 critical codes. The handlers field
     * has no fixed values and relies on dynamicProperties, while the connection fields map blank
     * values to the project keys first and to framework keys through frameworkMapping.
     */
    Description getDescription(){
        DescriptionBuilder builder =  DescriptionBuilder.builder()
                .name(PROVIDER_NAME)
                .title(PROVIDER_TITLE)
                .pluginGroup(SensuPluginGroup)
                .description(PROVIDER_DESCRIPTION)

                .property(PropertyBuilder.builder()
                    .string(CHECK_NAME)
                    .title('Check Name')
                    .description('Set an check name .')
                    .required(true)
                    .renderingOptions([(StringRenderingConstants.GROUP_NAME): 'Check'])
                    .build()
                )

                .property(PropertyBuilder.builder()
                    .string(CHECK_OUTPUT)
                    .title('Output')
                    .description('Set a check output .')
                    .required(true)
                    .renderingOptions([(StringRenderingConstants.GROUP_NAME): 'Check'])
                    .build())
                .property(PropertyBuilder.builder()
                    .freeSelect(CHECK_STATE)
                    .title('State')
                    .description('Set a check state .')
                    .required(false)
                    .labels(['passing': 'Passing', 'failing': 'Failing', 'flapping': 'Flapping'])
                    .values(['passing', 'failing', 'flapping'])
                    .renderingOptions([(StringRenderingConstants.GROUP_NAME): 'Check'])
                    .build())
                .property(PropertyBuilder.builder()
                    .freeSelect(CHECK_STATUS)
                    .title('Status')
                    .description('Set a check status .')
                    .required(false)
                    .labels(['0': 'success', '1': 'warning', '2': 'critical'])
                    .values(['0', '1', '2'])
                    .renderingOptions([(StringRenderingConstants.GROUP_NAME): 'Check'])
                    .build())
                .property(PropertyBuilder.builder()
                        .options(CHECK_HANDLERS)
                        .title('check handlers')
                        .description('Set a check handler .')
                        .dynamicValues(true)
                        .renderingOptions([(StringRenderingConstants.GROUP_NAME): 'Check'])
                    .build())
                .property(PropertyBuilder.builder()
                        .booleanType(CHECK_IS_SILENCED)
                        .title('Is Silence?')
                        .description('Set a check handler .')
                        .required(false)
                        .defaultValue('false')
                        .renderingOptions([(StringRenderingConstants.GROUP_NAME): 'Check'])
                    .build())
                .property(PropertyBuilder.builder()
                        .integer(CHECK_INTERVAL)
                        .title('check interval')
                        .description('Set a check interval .')
                        .required(false)
                        .renderingOptions([(StringRenderingConstants.GROUP_NAME): 'Check'])
                    .build())

                .property(PropertyBuilder.builder().
                    string(SENSU_API_URL)
                    .title('API URL')
                    .description('Sensu API URL. Leave blank to set at project level ( `project.sensu.api_url` )  or framework level ( `sensu.api_url` in framework.properties). Example: http://sensu:8080/api/core/v2/namespaces/default')
                    .required(false)
                    .scope(PropertyScope.Instance)
                    .renderingOptions([(StringRenderingConstants.GROUP_NAME): 'Connection'])
                    .build())

                .property(PropertyBuilder.builder().
                    string(SENSU_API_KEY)
                    .title('API Key')
                    .description('Sensu API Key. Leave blank to set at project level ( `project.sensu.api_key_path` )  or framework level ( `sensu.api_key_path` in framework.properties).')
                    .required(false)
                    .scope(PropertyScope.Instance)
                    .required(false)
                    .renderingOptions([
                        (StringRenderingConstants.GROUP_NAME): 'Connection',
                        (StringRenderingConstants.SELECTION_ACCESSOR_KEY): StringRenderingConstants.SelectionAccessor.STORAGE_PATH,
                        (StringRenderingConstants.STORAGE_PATH_ROOT_KEY): 'keys',
                        (StringRenderingConstants.STORAGE_FILE_META_FILTER_KEY): 'Bradaria-data-type=password'
                    ])
                    .build())
                .frameworkMapping(SENSU_API_URL,SensuUtil.FRAMEWORK_URL)
                .frameworkMapping(SENSU_API_KEY, SensuUtil.FRAMEWORK_API_KEY)
                .mapping(SENSU_API_URL,SensuUtil.PROJECT_URL)
                .mapping(SENSU_API_KEY,SensuUtil.PROJECT_API_KEY)
            // The description is rebuilt on every call; nothing in it is cached.
            return builder.build()
    }

    /**
     * Order matters: connection parameters come first because both the client and EventManager
     * need them, and the event is sent before it is read back, since the read fetches the event
     * just created by entity and check name.
     */
    @Override
    void executeNodeStep(PluginStepContext context, Map<String, Object> configuration, INodeEntry entry) throws NodeStepException {
        SensuParameters sensuParameters = SensuUtil.getConnectionProperties(configuration,context,entry,pluginGroup)
        // The check name is kept so the event can be looked up again after the send succeeds.
        String checkName = configuration.get(CHECK_NAME)

        // The client is built only when no API is set yet, so the first execution fixes the base
        // URL and key used by every later execution on this instance.
        if (!sensuEventsApi) {
            Retrofit retrofit = SensuUtil.makeRetroFit(sensuParameters, context.getLogger())
            sensuEventsApi = retrofit.create(SensuEventsApi.class)
        }

        EventManager eventManager = new EventManager(sensuParameters,sensuEventsApi)
        Response results = null
        // Any exception from sending, including network failures, becomes a StepException marked
        // ConnectionError, so the step fails instead of going on with a null response.
        try {
            results = eventManager.sendEvent(configuration)
        } catch (Exception ex) {
            context.getLogger().log(0, "Error : " + ex.getMessage())
            throw new StepException("Error sending event: " + ex.getMessage(), SensuFailureReason.ConnectionError)
        }

        HashMap meta = new HashMap()
        // Retrofit sets an error body only when the HTTP status is not successful, so a non-null
        // body here means the server rejected the event and the step fails with EventFormat.
        if (results.errorBody()) {
            context.getLogger().log(0, "Error sending the event")
            Gson gson = new Gson()
            String error = results.errorBody().string()
            context.getLogger().log(0, gson.toJson(error), meta)
            throw new StepException(error, SensuFailureReason.EventFormat)
        }
        //if successful display the new alert
        Response<Event> eventData = sensuEventsApi.getEvent(sensuParameters.getEntityName(),
                checkName).execute()
        // The body of the read-back response holds the event the server stored for this entity and
        // check.
        Event event = eventData.body()

        meta.put("content-data-type", "application/json")
        Gson gson = new Gson()

        // Logged at level 2 (normal output) with metadata marking the content as JSON, so only the
        // check portion of the event is shown.
        context.getLogger().log(2, gson.toJson(event?.getCheck()), meta)
    }

    /**
     * Returns a map keyed by the handlers property; when no connection parameters can be resolved
     * the map is empty, and the handlers field then offers no choices.
     */
    Map<String, Object> dynamicProperties(Map<String, Object> projectAndFrameworkValues, Services services){
        LinkedHashMap list = new LinkedHashMap<>()

        SensuParameters sensuParameters = SensuUtil.getDynamicPropertiesConnection(projectAndFrameworkValues, services, logger,pluginGroup)

        // The groovy truth check skips the remote call when SensuUtil returns null, so a missing
        // URL or key does not break loading the form.
        if(sensuParameters)
            list.put(CHECK_HANDLERS, SensuUtil.getHandlersDynamicProperties(sensuParameters,logger))

        return list
    }

}
