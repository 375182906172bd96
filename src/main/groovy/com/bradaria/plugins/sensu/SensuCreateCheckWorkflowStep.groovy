/*
 * Bradaria workflow step that creates a Sensu check. CheckBuilder turns the step configuration,
 * read under the keys below, into a Check, which is posted to the checks API; the check the server
 * then holds is fetched and logged as JSON. Connection settings resolve like the other Sensu steps,
 * and the handler choices of the form come from the Sensu server.
 */
package com.bradaria.plugins.sensu

import com.dtolabs.bradaria.core.execution.workflow.steps.StepException
import com.dtolabs.bradaria.core.plugins.Plugin
import com.dtolabs.bradaria.core.plugins.configuration.Describable
import com.dtolabs.bradaria.core.plugins.configuration.Description
import com.dtolabs.bradaria.core.plugins.configuration.DynamicProperties
import com.dtolabs.bradaria.core.plugins.configuration.PropertyScope
import com.dtolabs.bradaria.core.plugins.configuration.StringRenderingConstants
import com.dtolabs.bradaria.plugins.ServiceNameConstants
import com.dtolabs.bradaria.plugins.config.ConfiguredBy
import com.dtolabs.bradaria.plugins.descriptions.PluginDescription
import com.dtolabs.bradaria.plugins.step.PluginStepContext
import com.dtolabs.bradaria.plugins.step.StepPlugin
import com.dtolabs.bradaria.plugins.util.DescriptionBuilder
import com.dtolabs.bradaria.plugins.util.PropertyBuilder
import com.google.gson.Gson
import com.bradaria.plugins.sensu.model.Check
import com.bradaria.plugins.sensu.model.CheckBuilder
import com.bradaria.plugins.sensu.model.SensuChecksApi
import com.bradaria.plugins.sensu.model.SensuParameters
import org.bradaria.app.spi.Services
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import retrofit2.Response
import retrofit2.Retrofit

/**
 * This is registered as a workflow step under PROVIDER_NAME. When pluginGroup is set, its URL and
 * key rank after the step's own values and before the project and framework properties; see
 * SensuUtil.getConnectionProperties.
 */
@Plugin(service = ServiceNameConstants.WorkflowStep, name = SensuCreateCheckWorkflowStep.PROVIDER_NAME)
@PluginDescription(title = SensuCreateCheckWorkflowStep.PROVIDER_TITLE, description = SensuCreateCheckWorkflowStep.PROVIDER_DESCRIPTION)
class SensuCreateCheckWorkflowStep implements StepPlugin, Describable, DynamicProperties, ConfiguredBy<SensuPluginGroup> {
    /**
     * This logger is static and used only by dynamicProperties, which has no step context.
     * executeStep logs through the context's logger instead.
     */
    static Logger logger = LoggerFactory.getLogger(SensuCreateCheckWorkflowStep)
    public static final String PROVIDER_NAME = 'sensu-create-check-step'
    public static final String PROVIDER_TITLE = 'Sensu / Create / Check'
    public static final String PROVIDER_DESCRIPTION = 'Create a Sensu check'
    /**
     * SensuUtil reads the connection values under SensuEventWorkflowStep's key names. These
     * strings must match those for a URL or key set on this step to take effect.
     */
    public static final String SENSU_API_KEY = 'api_key'
    public static final String SENSU_API_URL = 'api_url'

    /**
     * These are the property names of the form below. Each one becomes a key of the configuration
     * map that executeStep passes on to CheckBuilder.
     */
    public static final String CHECK_NAME = 'check_name'
    public static final String CHECK_NAMESPACE = 'check_namespace'
    public static final String CHECK_HANDLERS = 'check_handlers'
    public static final String CHECK_SUBSCRIPTIONS = 'check_subscriptions'
    public static final String CHECK_COMMAND = 'check_command'
    public static final String CHECK_TYPE = 'check_type'
    public static final String CHECK_CRON = 'check_cron'
    public static final String CHECK_PUBLISH = 'check_publish'
    public static final String CHECK_INTERVAL = 'check_interval'

    /**
     * This is created on the first executeStep and kept for the life of the instance. Later runs
     * reuse the first run's URL and key.
     */
    SensuChecksApi sensuChecksApi
    SensuPluginGroup pluginGroup

    @Override
    Description getDescription() {
        // Handlers accept several values, and their choices come from dynamicProperties. Interval
        // and cron are both optional because which one applies depends on the Schedule choice. The
        // mapping lines tie the URL and key fields to the project and framework property names
        // that SensuUtil also reads.
        return DescriptionBuilder.builder()
                .name(PROVIDER_NAME)
                .title(PROVIDER_TITLE)
                .pluginGroup(SensuPluginGroup)
                .description(PROVIDER_DESCRIPTION)
                .property(PropertyBuilder.builder().string(CHECK_NAME).title('Check Name').required(true).build())
                .property(PropertyBuilder.builder().string(CHECK_NAMESPACE).title('Namespace').required(false).defaultValue('default').build())
                .property(PropertyBuilder.builder().string(CHECK_COMMAND).title('Command').required(true).build())
                .property(PropertyBuilder.builder().string(CHECK_SUBSCRIPTIONS).title('Subscriptions')
                        .description('Comma separated subscriptions (Eg: system,linux).').required(true).build())
                .property(PropertyBuilder.builder().options(CHECK_HANDLERS).title('Handlers').dynamicValues(true).required(false).build())
                .property(PropertyBuilder.builder().select(CHECK_TYPE).title('Schedule').values(['interval', 'cron'])
                        .defaultValue('interval').required(true).build())
                .property(PropertyBuilder.builder().integer(CHECK_INTERVAL).title('Interval')
                        .description('Seconds between runs, for the interval schedule.').required(false).build())
                .property(PropertyBuilder.builder().string(CHECK_CRON).title('Cron')
                        .description('Cron expression, for the cron schedule (Eg: */5 * * * *).').required(false).build())
                .property(PropertyBuilder.builder().booleanType(CHECK_PUBLISH).title('Publish').defaultValue('true').required(false).build())
                .property(PropertyBuilder.builder().string(SENSU_API_URL).title('API URL')
                        .description('Sensu API URL. Leave blank to set at project level ( `project.sensu.api_url` )  or framework level ( `sensu.api_url` in framework.properties).')
                        .required(false).scope(PropertyScope.Instance)
                        .renderingOptions([(StringRenderingConstants.GROUP_NAME): 'Connection']).build())
                .property(PropertyBuilder.builder().string(SENSU_API_KEY).title('API Key')
                        .description('Sensu API Key. Leave blank to set at project level ( `project.sensu.api_key_path` )  or framework level ( `sensu.api_key_path` in framework.properties).')
                        .required(false).scope(PropertyScope.Instance)
                        .renderingOptions([
                                (StringRenderingConstants.GROUP_NAME)                  : 'Connection',
                                (StringRenderingConstants.SELECTION_ACCESSOR_KEY)      : StringRenderingConstants.SelectionAccessor.STORAGE_PATH,
                                (StringRenderingConstants.STORAGE_PATH_ROOT_KEY)       : 'keys',
                                (StringRenderingConstants.STORAGE_FILE_META_FILTER_KEY): 'Bradaria-data-type=password'
                        ]).build())
                .frameworkMapping(SENSU_API_URL, SensuUtil.FRAMEWORK_URL)
                .frameworkMapping(SENSU_API_KEY, SensuUtil.FRAMEWORK_API_KEY)
                .mapping(SENSU_API_URL, SensuUtil.PROJECT_URL)
                .mapping(SENSU_API_KEY, SensuUtil.PROJECT_API_KEY)
                .build()
    }

    @Override
    void executeStep(PluginStepContext context, Map<String, Object> configuration) throws StepException {
        // This resolves the URL and key in order: step, plug-in group, project, framework. The key
        // path is read from key storage here, so an unreadable path fails the step with
        // KeyStorageError before any request is sent.
        SensuParameters sensuParameters = SensuUtil.getConnectionProperties(configuration, context, pluginGroup)
        // The client is built only when none exists yet. A configuration that differs on a later
        // run does not rebuild it.
        if (!sensuChecksApi) {
            Retrofit retrofit = SensuUtil.makeRetroFit(sensuParameters, context.getLogger())
            sensuChecksApi = retrofit.create(SensuChecksApi)
        }
        // The check is built before any request, so the follow-up GET uses the same name that was
        // posted.
        Check check = new CheckBuilder().configuration(configuration).build()

        // These are declared outside the try so the error body and the fetched check stay
        // reachable after it.
        Response response
        Response<Check> checkResponse
        try {
            // Any exception from either request, such as an unreachable host, becomes
            // ConnectionError. A refusal by the API is not an exception; it is handled after the
            // try.
            response = sensuChecksApi.createCheck(check).execute()
            // The check is fetched back only when the create succeeded. A refused create leaves
            // checkResponse null, and the errorBody test below throws before it is read.
            if (response.errorBody() == null) {
                checkResponse = sensuChecksApi.getCheck(check.metadata.name).execute()
            }
        } catch (Exception e) {
            context.getLogger().log(0, e.message)
            throw new StepException("Error creating check: " + e.message, SensuFailureReason.ConnectionError)
        }
        if (response.errorBody()) {
            // For example, a reply carrying an error body is logged at level 0 and becomes the
            // StepException message with reason EventFormat.
            String error = response.errorBody().string()
            context.getLogger().log(0, error)
            throw new StepException(error, SensuFailureReason.EventFormat)
        }
        // This logs the check as the server now holds it, serialized by Gson and tagged with
        // content type application/json.
        context.getLogger().log(2, new Gson().toJson(checkResponse.body()), ['content-data-type': 'application/json'])
    }

    /**
     * This supplies the handler choices for the form. It has no step context, so the connection
     * comes only from the project and framework values and the plug-in group.
     */
    @Override
    Map<String, Object> dynamicProperties(Map<String, Object> projectAndFrameworkValues, Services services) {
        Map<String, Object> list = new LinkedHashMap<>()
        // This is null when the URL or key is missing or unreadable. The map then stays empty, and
        // the form offers no handlers instead of failing.
        SensuParameters sensuParameters = SensuUtil.getDynamicPropertiesConnection(projectAndFrameworkValues, services, logger, pluginGroup)
        if (sensuParameters) {
            // A failed listing yields an empty list, because getHandlersDynamicProperties catches
            // its own errors.
            list.put(CHECK_HANDLERS, SensuUtil.getHandlersDynamicProperties(sensuParameters, logger))
        }
        return list
    }
}
