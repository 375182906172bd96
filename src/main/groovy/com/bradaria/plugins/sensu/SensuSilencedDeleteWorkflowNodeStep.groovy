/*
 * Deletes a Sensu silence entry for one check, run once for each node that the job's node filter
 * selects. Bradaria calls getDescription to build the step form, dynamicProperties to fill the
 * check-name choices from the Sensu server, and executeNodeStep for each node. executeNodeStep
 * resolves connection settings for the node and builds a Retrofit client for the silenced API on
 * first use. It keeps that client in a field for later calls, then hands off to SilenceManager
 * with a subscription made from the node's entity name. The form has no subscription field because
 * the node determines it.
 */
package com.bradaria.plugins.sensu

import com.dtolabs.bradaria.core.common.INodeEntry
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
import com.bradaria.plugins.sensu.model.SensuParameters
import com.bradaria.plugins.sensu.model.SensuSilencedApi
import org.bradaria.app.spi.Services
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import retrofit2.Retrofit

@Plugin(service='WorkflowNodeStep', name=SensuSilencedDeleteWorkflowNodeStep.PROVIDER_NAME)
@PluginDescription(title=SensuSilencedDeleteWorkflowNodeStep.PROVIDER_TITLE, description=SensuSilencedDeleteWorkflowNodeStep.PROVIDER_DESCRIPTION)
class SensuSilencedDeleteWorkflowNodeStep implements NodeStepPlugin , Describable ,DynamicProperties , ConfiguredBy<SensuPluginGroup>{
    static Logger logger = LoggerFactory.getLogger(SensuSilencedDeleteWorkflowNodeStep.class)
    public static final String PROVIDER_NAME = 'sensu-delete-silenced-node-step'
    public static final String PROVIDER_TITLE = 'Sensu / Delete / Silence Entity'
    public static final String PROVIDER_DESCRIPTION = 'Delete a silence for a check of a selected entity (node filter)'
    public static final String SENSU_API_KEY = 'api_key'
    public static final String SENSU_API_URL = 'api_url'
    /**
     * Set on the first executeNodeStep call and kept after that, so every later call on this
     * instance reuses the client built from the first node's connection settings.
     */
    SensuSilencedApi sensuSilencedApi
    /**
     * Group settings supplied through ConfiguredBy; they are passed to SensuUtil whenever
     * connection settings are resolved, both at execution and when listing checks.
     */
    SensuPluginGroup pluginGroup

    @Override
    Description getDescription() {
        // Check Name is a free-select field whose choices come from dynamicProperties, so a user
        // can pick a listed check or type one. Both Connection fields are optional, and the
        // mapping calls tie them to project and framework properties so a blank value falls back
        // to those levels. The API key field holds a key storage path under keys, filtered to
        // entries marked as passwords, not the key text itself.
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
                PropertyBuilder.builder().string(SENSU_API_URL).title('API URL').description(
                'Sensu API URL. ' +
                'Leave blank to set at project level ( `project.sensu.api_url` )  or ' +
                        'framework level ( `sensu.api_url` in framework.properties). Example: http://sensu:8080/api/core/v2/namespaces/default').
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
                        .build()
        )
                .frameworkMapping(SENSU_API_URL,SensuUtil.FRAMEWORK_URL)
                .frameworkMapping(SENSU_API_KEY,SensuUtil.FRAMEWORK_API_KEY)
                .mapping(SENSU_API_URL,SensuUtil.PROJECT_URL)
                .mapping(SENSU_API_KEY,SensuUtil.PROJECT_API_KEY)
                .build()
    }

    @Override
    void executeNodeStep(PluginStepContext context, Map<String, Object> configuration, INodeEntry entry)
            throws NodeStepException {
        // The node entry is passed in so the resolved parameters carry sensuParameters.entityName,
        // which the subscription below is built from.
        SensuParameters sensuParameters = SensuUtil.getConnectionProperties(configuration,context,entry, pluginGroup)

        // By Groovy truth a null field means no client exists yet, so it is built here from this
        // node's parameters and skipped on every later node.
        if(!sensuSilencedApi){
            Retrofit retrofit = SensuUtil.makeRetroFit(sensuParameters, context.getLogger())
            this.sensuSilencedApi = retrofit.create(SensuSilencedApi.class)
        }
        // A new manager on each call pairs this node's parameters with the shared client.
        SilenceManager silenceManager = new SilenceManager(sensuParameters, this.sensuSilencedApi)
        // the silence targets the node's own entity subscription
        String subscription = "entity:" + sensuParameters.entityName
        // The whole configuration map is passed through, so the selected check name reaches
        // deleteSilence along with the subscription.
        silenceManager.deleteSilence(subscription, configuration, context)
    }

    @Override
    Map<String, Object> dynamicProperties(Map<String, Object> projectAndFrameworkValues, Services services) {
        // A LinkedHashMap keeps entries in insertion order; it stays empty when no connection can
        // be resolved, leaving Check Name with no listed choices.
        Map<String,Object> list = new LinkedHashMap<>()

        SensuParameters sensuParameters = SensuUtil.getDynamicPropertiesConnection(projectAndFrameworkValues,services,logger,pluginGroup)

        // A null result skips the Sensu query, so an unconfigured project makes no remote call
        // while the form is built.
        if(sensuParameters){
            list.put(SilenceManager.CHECK_NAME,SensuUtil.getChecksDynamicProperties(sensuParameters,logger))
        }
        return list
    }
}
