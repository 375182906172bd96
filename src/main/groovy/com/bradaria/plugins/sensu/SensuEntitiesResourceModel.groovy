/*
 * Supplies Bradaria nodes by fetching the entity list from a Sensu API and handing it to
 * SensuEntitiesMappingNodes for conversion. Each getNodes call resolves the URL and key path,
 * preferring this source's own configuration over the shared plugin group, and then reads the
 * key's secret from key storage. The HTTP client is built on the first call only. Request failures
 * are logged and produce null rather than an exception.
 */
package com.bradaria.plugins.sensu

import com.dtolabs.bradaria.core.common.INodeSet
import com.dtolabs.bradaria.core.resources.ResourceModelSource
import com.dtolabs.bradaria.core.resources.ResourceModelSourceException
import com.dtolabs.bradaria.core.storage.keys.KeyStorageTree
import com.bradaria.plugins.sensu.model.SensuEntitiesApi
import com.bradaria.plugins.sensu.model.SensuParameters

import org.bradaria.app.spi.Services
import org.slf4j.Logger
import org.slf4j.LoggerFactory

import retrofit2.Response
import retrofit2.Retrofit

public class SensuEntitiesResourceModel implements ResourceModelSource {

    static Logger logger = LoggerFactory.getLogger(SensuEntitiesResourceModel)

    Properties configuration
    SensuEntitiesApi sensuEntitiesApi
    Services services
    SensuPluginGroup pluginGroup

    public SensuEntitiesResourceModel(Properties configuration, Services services, SensuPluginGroup pluginGroup) {
        this.configuration = configuration
        this.services = services
        this.pluginGroup = pluginGroup
    }

    @Override
    INodeSet getNodes() throws ResourceModelSourceException {

        //priority for plugin form, if not, pluginGroup values
        String sensuApiUrl = configuration.get(SensuEntitiesResourceModelFactory.SENSU_API_URL) ?: pluginGroup.apiUrl
        // This is a path into key storage, not the key itself; SensuUtil turns it into the secret
        // value on the next lines.
        String apiKeyPath = configuration.get(SensuEntitiesResourceModelFactory.SENSU_API_KEY) ?: pluginGroup.apiKey
        KeyStorageTree keyStorage = services.getService(KeyStorageTree)
        String apiKey = SensuUtil.getPasswordFromKeyStorage(apiKeyPath, keyStorage)

        // The check runs after the key storage lookup, so a blank URL and an empty resolved key
        // both stop here, before any client is built.
        if (!apiKey || !sensuApiUrl) {
            throw new ResourceModelSourceException("API URL and key must be set")
        }

        SensuParameters sensuParameters = new SensuParameters()
        sensuParameters.url = sensuApiUrl
        sensuParameters.apiKey = apiKey

        // The client is built once and kept; later calls reuse it even if the URL or key resolved
        // above has changed since.
        if (sensuEntitiesApi == null) {
            Retrofit retrofit = SensuUtil.makeRetroFit(sensuParameters,logger)
            sensuEntitiesApi = retrofit.create(SensuEntitiesApi.class)
        }

        Response results = null
        try {

            results = sensuEntitiesApi.getEntities().execute()
        } catch (Exception e) {
            logger.error("error getting hosts" + e.getMessage())
            return null
        }

        // Retrofit fills errorBody and leaves body null for an unsuccessful status, so this check
        // must come before the body is used.
        if(results.errorBody() != null) {
            logger.error("error getting hosts" + results.message())
            return null
        }

        // The body is cast to a plain List of entities, and the configuration is passed on so the
        // mapping can read source settings.
        SensuEntitiesMappingNodes mapping = new SensuEntitiesMappingNodes((List) results.body(), configuration)

        return mapping.parseNodes()
    }
}
