/*
 * Defines a Bradaria workflow step that creates or updates a Sensu silence entry for a check.
 * getDescription declares the silence fields and the connection URL and key, and maps the
 * connection fields to project and framework properties so blank values fall back to those levels.
 * At run time executeStep resolves the connection, builds the Retrofit silenced-API client on
 * first use, and hands the subscription, namespace and the whole configuration to SilenceManager.
 * dynamicProperties fills the check-name choices from the Sensu server, but only when a connection
 * can be resolved from project and framework values.
 */
package com.bradaria.plugins.sensu

import com.dtolabs.bradaria.core.execution.workflow.steps.StepException
import com.dtolabs.bradaria.core.plugins.Plugin
import com.dtolabs.bradaria.core.plugins.configuration.Describable
import com.dtolabs.bradaria.core.plugins.configuration.Description
import com.dtolabs.bradaria.core.plugins.configuration.DynamicProperties
import com.dtolabs.bradaria.core.plugins.configuration.PropertyScope
import com.dtolabs.bradaria.core.plugins.configuration.StringRenderingConstants
import com.dtolabs.bradaria.core.plugins.configuration.StringRenderingConstants.SelectionAccessor
import com.dtolabs.bradaria.plugins.ServiceNameConstants
import com.dtolabs.bradaria.plugins.config.ConfiguredBy
import com.dtolabs.bradaria.plugins.descriptions.PluginDescription
import com.dtolabs.bradaria.plugins.step.PluginStepContext
import com.dtolabs.bradaria.plugins.step.StepPlugin
import com.dtolabs.bradaria.plugins.util.DescriptionBuilder
import com.dtolabs.bradaria.plugins.util.PropertyBuilder
import com.bradaria.plugins.sensu.model.SensuParameters
import com.bradaria.plugins.sensu.model.SensuSilencedApi
import org.bradaria.app.spi.Services
import org.slf4j.Logger
import org.slf4j.LoggerFactory

import retrofit2.Retrofit

/**
 * Registers the class as a workflow step under PROVIDER_NAME, the same constant getDescription
 * uses, so the annotation and the description always name the same provider.
 */
@Plugin(
        service = ServiceNameConstants.WorkflowStep,
        name = SensuSilencedWorkflowStep.PROVIDER_NAME)
@PluginDescription(title = SensuSilencedWorkflowStep.PROVIDER_TITLE, description = SensuSilencedWorkflowStep.PROVIDER_DESCRIPTION)
class SensuSilencedWorkflowStep implements StepPlugin, Describable, DynamicProperties, ConfiguredBy<SensuPluginGroup> {

    static Logger logger = LoggerFactory.getLogger(SensuSilencedWorkflowStep)

    public static final String PROVIDER_NAME = "sensu-silenced-step"
    public static final String PROVIDER_TITLE = "Sensu / Create / Silence"
    public static final String PROVIDER_DESCRIPTION = "Create a silence for a check"
    /**
     * These two keys name the connection fields in the step configuration; the mapping calls at
     * the end of getDescription tie the same keys to project and framework properties.
     */
    public static final String SENSU_API_KEY = "api_key"
    public static final String SENSU_API_URL = "api_url"

    /**
     * Cached client, built lazily in executeStep; because it is a Groovy property it can also be
     * assigned from outside, in which case executeStep uses that instance instead of building one.
     */
    SensuSilencedApi sensuSilencedApi
    /**
     * Group configuration supplied through ConfiguredBy; it is handed to SensuUtil in both
     * executeStep and dynamicProperties when connection settings are resolved.
     */
    SensuPluginGroup pluginGroup

    @Override
    Description getDescription() {
        // Check Name is a free select with dynamic values, so its choices come from the CHECK_NAME
        // entry that dynamicProperties returns, while a typed value is still accepted. Expiry is
        // an integer number of seconds, whereas Begin is a duration string such as 2m.
        return DescriptionBuilder.builder()
                .name(PROVIDER_NAME)
                .title(PROVIDER_TITLE)
                .pluginGroup(SensuPluginGroup)
                .description(PROVIDER_DESCRIPTION)
                .property(
                        PropertyBuilder.builder()
                                .freeSelect(SilenceManager.CHECK_NAME)
                                .title("Check Name")
                                .description("Set an check name .")
                                .required(true)
                                .dynamicValues(true)
                                .build()
                )
                .property(
                        PropertyBuilder.builder()
                                .string(SilenceManager.SILENCE_NAMESPACE)
                                .title("Namespace")
                                .description("Namespace.")
                                .required(true)
                                .build()
                )

                .property(
                        PropertyBuilder.builder()
                                .string(SilenceManager.SILENCE_SUBSCRIPTION)
                                .title("Subscription")
                                .description("Name of the subscription the entry should match (Eg: system, entity:id123).")
                                .required(true)
                                .build()
                )
                .property(
                        PropertyBuilder.builder()
                                .string(SilenceManager.SILENCE_REASON)
                                .title("Silence Reason")
                                .description("Explanation of the reason for creating the entry.")
                                .required(false)
                                .build()
                )
                .property(
                        PropertyBuilder.builder()
                                .integer(SilenceManager.SILENCE_EXPIRED)
                                .title("Expired")
                                .description("Number of seconds until the entry should be deleted.")
                                .required(false)
                                .build()
                )
                .property(
                        PropertyBuilder.builder()
                                .string(SilenceManager.SILENCE_BEGIN)
                                .title("Begin")
                                .description("Time at which silence entry goes into effect (eg: 2m, 3h).")
                                .required(false)
                                .build()
                )
                .property(
                        PropertyBuilder.builder()
                                .booleanType(SilenceManager.SILENCE_EXPIRED_ON_RESOLVED)
                                .title("Expire on resolve")
                                .description("true if the entry should be deleted when a check begins to return OK status (resolves).")
                                .required(false)
                                .build()
                )
                .property(
                        PropertyBuilder.builder()
                                .string(SENSU_API_URL)
                                .title("API URL")
                                .description("Sensu API URL. Leave blank to set at project level ( `project.sensu.api_url` )  or framework level ( `sensu.api_url` in framework.properties). " +
                                        "Example: http://sensu:8080/api/core/v2/namespaces/default")
                                .required(false)
                                .scope(PropertyScope.Instance)
                                .renderingOptions([(StringRenderingConstants.GROUP_NAME): "Connection"])
                                .build()
                )

                .property(
                        PropertyBuilder.builder()
                                .string(SENSU_API_KEY)
                                .title("API Key")
                                .description("Sensu API Key. Leave blank to set at project level ( `project.sensu.api_key_path` )  or framework level ( `sensu.api_key_path` in framework.properties).")
                                .required(false)
                                .scope(PropertyScope.Instance)
                                .required(false)
                                .renderingOptions([
                                        (StringRenderingConstants.GROUP_NAME)                  : "Connection",
                                        (StringRenderingConstants.SELECTION_ACCESSOR_KEY)      : SelectionAccessor.STORAGE_PATH,
                                        (StringRenderingConstants.STORAGE_PATH_ROOT_KEY)       : "keys",
                                        (StringRenderingConstants.STORAGE_FILE_META_FILTER_KEY): "Bradaria-data-type=password"
                                ])
                                .build()
                )
                .frameworkMapping(SENSU_API_URL, SensuUtil.FRAMEWORK_URL)
                .frameworkMapping(SENSU_API_KEY, SensuUtil.FRAMEWORK_API_KEY)
                .mapping(SENSU_API_URL, SensuUtil.PROJECT_URL)
                .mapping(SENSU_API_KEY, SensuUtil.PROJECT_API_KEY)
                .build()

    }

    @Override
    void executeStep(final PluginStepContext context, final Map<String, Object> configuration) throws StepException {
        // Resolves the API URL and key from the step configuration, the execution context and the
        // plugin group; any fallback to project or framework values happens inside SensuUtil.
        SensuParameters sensuParameters = SensuUtil.getConnectionProperties(configuration, context, pluginGroup)
        // Groovy truth: only a null client triggers a build, so later executions on the same
        // instance keep the first client and its base URL even if the resolved parameters differ.
        if (!sensuSilencedApi) {
            Retrofit retrofit = SensuUtil.makeRetroFit(sensuParameters, context.logger)
            sensuSilencedApi = retrofit.create(SensuSilencedApi)
        }
        // Configuration values are Objects; assigning one to a String variable makes Groovy
        // convert it with toString, and a missing key leaves null.
        String subscription = configuration.get(SilenceManager.SILENCE_SUBSCRIPTION)
        String nameSpace = configuration.get(SilenceManager.SILENCE_NAMESPACE)
        // A new manager is made for each execution but shares the cached client; reason, expiry,
        // begin, expire-on-resolve and check name are not read here and are left to the manager
        // through the configuration map.
        SilenceManager silenceManager = new SilenceManager(sensuParameters, sensuSilencedApi)
        // The context is passed along with the configuration so the manager has the execution
        // context available when it builds and sends the silence request.
        silenceManager.createUpdateSilence(subscription, nameSpace, configuration, context)
    }

    @Override
    Map<String, Object> dynamicProperties(final Map<String, Object> projectAndFrameworkValues, Services services) {
        // Keys are property names and values their option lists; only CHECK_NAME is ever filled.
        LinkedHashMap list = [:]
        // With no execution context here, the connection is resolved from project and framework
        // values and the services, and the class logger is used for messages.
        SensuParameters sensuParameters = SensuUtil.getDynamicPropertiesConnection(projectAndFrameworkValues, services, logger, pluginGroup)

        // When no connection can be resolved the map stays empty, so Check Name offers no
        // suggestions but still accepts a typed value because it is a free select.
        if (sensuParameters) {
            // Queries the Sensu server for its checks with the resolved parameters; the result
            // becomes the option list shown for Check Name.
            list[SilenceManager.CHECK_NAME] = SensuUtil.getChecksDynamicProperties(sensuParameters, logger)

        }
        return list
    }
}
