/*
 * Deletes a Sensu silence entry for a check once per job run, for a subscription the user types in
 * rather than one taken from a node. Bradaria uses getDescription to build the step form,
 * dynamicProperties to list checks fetched from the Sensu server, and executeStep to do the work.
 * executeStep resolves connection settings from the step configuration and the plugin group, and
 * builds the Retrofit silenced client on first use. It keeps that client in a field, then passes
 * the configured subscription and the full configuration to SilenceManager.deleteSilence. Unlike
 * the per-node step, it adds no entity prefix to the subscription.
 */
package com.bradaria.plugins.sensu

import com.dtolabs.bradaria.core.execution.workflow.steps.StepException
import com.dtolabs.bradaria.core.plugins.Plugin
import com.dtolabs.bradaria.core.plugins.configuration.Describable
import com.dtolabs.bradaria.core.plugins.configuration.Description
import com.dtolabs.bradaria.core.plugins.configuration.DynamicProperties
import com.dtolabs.bradaria.core.plugins.configuration.PropertyScope
import com.dtolabs.bradaria.core.plugins.configuration.StringRenderingConstants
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

@Plugin(service='WorkflowStep', name=SensuSilencedDeleteWorkflowStep.PROVIDER_NAME)
@PluginDescription(title=SensuSilencedDeleteWorkflowStep.PROVIDER_TITLE, description=SensuSilencedDeleteWorkflowStep.PROVIDER_DESCRIPTION)
class SensuSilencedDeleteWorkflowStep implements StepPlugin , Describable , DynamicProperties, ConfiguredBy<SensuPluginGroup>{
    static Logger logger = LoggerFactory.getLogger(SensuSilencedDeleteWorkflowStep.class)
    public static final String PROVIDER_NAME = 'sensu-delete-silenced-step'
    public static final String PROVIDER_TITLE = 'Sensu / Delete / Silence'
    public static final String PROVIDER_DESCRIPTION = 'Delete a silence for a check'
    public static final String SENSU_API_KEY = 'api_key'
    public static final String SENSU_API_URL = 'api_url'
    /**
     * Built on the first executeStep call and reused by every later call on this instance, even if
     * connection settings change in between.
     */
    SensuSilencedApi sensuSilencedApi
    /**
     * Group settings supplied through ConfiguredBy; SensuUtil receives them when resolving
     * connection settings at execution and when listing checks.
     */
    SensuPluginGroup pluginGroup


    @Override
    Description getDescription() {
        // Check Name takes its choices from dynamicProperties but still accepts typed text.
        // Subscription is required free text that is sent as entered. The optional Connection
        // fields map to project and framework properties so blank values fall back to those
        // levels. The API key field holds a key storage path under keys, limited to password
        // entries.
        return DescriptionBuilder.builder()
                .name(PROVIDER_NAME)
                .title(PROVIDER_TITLE)
                .pluginGroup(SensuPluginGroup)
                .description(PROVIDER_DESCRIPTION)
                .property(
                        PropertyBuilder.builder().freeSelect(SilenceManager.CHECK_NAME).title('Check Name').description(
                                'Set an check name .'
                        ).required(true).dynamicValues(true)
                                .build()
                )
                .property(
                PropertyBuilder.builder().string(SilenceManager.SILENCE_SUBSCRIPTION).title('Subscription').description(
                        'Name of the subscription the entry should match (Eg: system, entity:id123).'
                ).required(true)
                        .build()
        )
                .property(
                        PropertyBuilder.builder().string(SENSU_API_URL).title('API URL').description(
                '''Sensu API URL. Leave blank to set at project level ( `project.sensu.api_url` ) '''+
                        ''' or framework level ( `sensu.api_url` in framework.properties). Example: http://sensu:8080/api/core/v2/namespaces/default''').
                                required(false).scope(PropertyScope.Instance).renderingOptions([(StringRenderingConstants.GROUP_NAME):'Connection'])
                                .build()
                )
                .property(
                        PropertyBuilder.builder().string(SENSU_API_KEY).title('API Key').description(
                '''Sensu API Key. Leave blank to set at project level ( `project.sensu.api_key_path` )  '''+
                        '''or framework level ( `sensu.api_key_path` in framework.properties).'''
        ).required(false).scope(PropertyScope.Instance)
                                .required(false).renderingOptions([(StringRenderingConstants.GROUP_NAME):'Connection',
                                                                   (StringRenderingConstants.SELECTION_ACCESSOR_KEY):
                                                                   StringRenderingConstants.SelectionAccessor.STORAGE_PATH,
                                                                   (StringRenderingConstants.STORAGE_PATH_ROOT_KEY):'keys',
                                                                   (StringRenderingConstants.STORAGE_FILE_META_FILTER_KEY):'Bradaria-data-type=password'])
                                .build())
                .frameworkMapping(SENSU_API_URL, SensuUtil.FRAMEWORK_URL)
                .frameworkMapping(SENSU_API_KEY, SensuUtil.FRAMEWORK_API_KEY)
                .mapping(SENSU_API_URL, SensuUtil.PROJECT_URL)
                .mapping(SENSU_API_KEY, SensuUtil.PROJECT_API_KEY)
                .build()
    }

    @Override
    void executeStep(PluginStepContext context, Map<String, Object> configuration) throws StepException {

        // No node entry is given, so connection settings come only from the configuration, the
        // step context and the plugin group.
        SensuParameters sensuParameters = SensuUtil.getConnectionProperties(configuration,context, pluginGroup)

        // By Groovy truth a null field means no client yet; after the first run this branch is
        // skipped.
        if(!sensuSilencedApi){
            Retrofit retrofit = SensuUtil.makeRetroFit(sensuParameters,context.getLogger())

            this.sensuSilencedApi = retrofit.create(SensuSilencedApi.class)
        }
        // A new manager on each run binds the current parameters to the kept client.
        SilenceManager silenceManager = new SilenceManager(sensuParameters,this.sensuSilencedApi)
        // The required Subscription value is used verbatim; for example, entity:id123 or system is
        // passed on unchanged. Groovy converts the stored object to a String on assignment, and a
        // missing value stays null.
        String subscription = configuration.get(SilenceManager.SILENCE_SUBSCRIPTION)

        // The whole configuration goes along, so deleteSilence also receives the selected check
        // name.
        silenceManager.deleteSilence(subscription, configuration,context)
    }

    @Override
    Map<String, Object> dynamicProperties(Map<String, Object> projectAndFrameworkValues, Services services) {
        // Insertion order is kept; the map stays empty when no connection resolves, so Check Name
        // then offers no choices.
        Map<String,Object> list = new LinkedHashMap<>()

        SensuParameters sensuParameters = SensuUtil.getDynamicPropertiesConnection(projectAndFrameworkValues,services,logger,pluginGroup)

        // A null connection skips the remote check lookup entirely while the form is being built.
        if(sensuParameters){
            list.put(SilenceManager.CHECK_NAME,SensuUtil.getChecksDynamicProperties(sensuParameters,logger))
        }
        return list
    }
}
