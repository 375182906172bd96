/*
 * Registers the Sensu entity node source with Bradaria and describes its settings form.
 * getDescription declares three optional string properties: an IP pattern with a default value,
 * the API URL, and an API key path. The last two are grouped under Connection, and the key path
 * picker is limited to password entries under the keys storage root. The services-aware
 * createResourceModelSource builds a SensuEntitiesResourceModel from the raw properties, the
 * services and this factory's plugin group, which supplies the URL and key whenever the form
 * leaves them empty.
 */
package com.bradaria.plugins.sensu

import com.dtolabs.bradaria.core.plugins.Plugin
import com.dtolabs.bradaria.core.plugins.configuration.ConfigurationException
import com.dtolabs.bradaria.core.plugins.configuration.Describable
import com.dtolabs.bradaria.core.plugins.configuration.Description
import com.dtolabs.bradaria.core.plugins.configuration.StringRenderingConstants
import com.dtolabs.bradaria.core.resources.ResourceModelSource
import com.dtolabs.bradaria.core.resources.ResourceModelSourceFactory
import com.dtolabs.bradaria.plugins.config.ConfiguredBy
import com.dtolabs.bradaria.plugins.descriptions.PluginDescription
import com.dtolabs.bradaria.plugins.util.DescriptionBuilder
import com.dtolabs.bradaria.plugins.util.PropertyBuilder

import org.bradaria.app.spi.Services

@Plugin(service = "ResourceModelSource", name = SensuEntitiesResourceModelFactory.PROVIDER_NAME)
@PluginDescription(title = SensuEntitiesResourceModelFactory.PROVIDER_TITLE, description = SensuEntitiesResourceModelFactory.PROVIDER_DESCRIPTION)
class SensuEntitiesResourceModelFactory implements ResourceModelSourceFactory, Describable, ConfiguredBy<SensuPluginGroup> {
    public static final String PROVIDER_NAME = "sensu-resource-model"
    public static final String PROVIDER_TITLE = "Sensu / Entity Resource Model"
    public static final String PROVIDER_DESCRIPTION = "Get nodes from Sensu Entity"
    /**
     * SensuEntitiesResourceModel looks up the configuration by these exact names, so renaming
     * either constant or its value changes what that lookup finds.
     */
    public static final String SENSU_API_KEY = "api_key"
    public static final String SENSU_API_URL = "api_url"
    /**
     * Only the form below declares this setting; it reaches node mapping solely through the
     * configuration that SensuEntitiesResourceModel hands on.
     */
    public static final String IP_PATTERN = 'ip-pattern'

    /**
     * These shared group settings are passed unchanged to each model created here and serve there
     * as the fallback for the URL and key.
     */
    SensuPluginGroup pluginGroup

    @Override
    Description getDescription() {
        // The URL and key are optional because either may come from the plugin group instead; the
        // model raises an error only when neither source yields a value.
        return DescriptionBuilder.builder()
                .name(PROVIDER_NAME)
                .title(PROVIDER_TITLE)
                .description(PROVIDER_DESCRIPTION)
                .pluginGroup(SensuPluginGroup)
                .property(
                        PropertyBuilder.builder()
                                .string(IP_PATTERN)
                                .title("IP Pattern")
                                .description("(Optional) set a IP pattern for Vms with multiples networks address")
                                .required(false)
                                .defaultValue("172.20.0.*")
                                .build()
                )
                .property(
                        PropertyBuilder.builder()
                                .string(SENSU_API_URL)
                                .title("API URL")
                                .description("Sensu API URL. (Example: http://sensu:8080/api/core/v2/namespaces/default)")
                                .required(false)
                                .renderingOptions([(StringRenderingConstants.GROUP_NAME): "Connection"])
                                .build()
                )
                .property(
                        PropertyBuilder.builder()
                                .string(SENSU_API_KEY)
                                .title("API Key Path")
                                .description("Sensu API Key Path")
                                .required(false)
                                .renderingOptions([
                                        (StringRenderingConstants.GROUP_NAME): "Connection",
                                        (StringRenderingConstants.SELECTION_ACCESSOR_KEY): StringRenderingConstants.SelectionAccessor.STORAGE_PATH,
                                        (StringRenderingConstants.STORAGE_PATH_ROOT_KEY): "keys",
                                        (StringRenderingConstants.STORAGE_FILE_META_FILTER_KEY): "Bradaria-data-type=password"
                                ])
                                .build()
                )
                .build()
    }

    @Override
    ResourceModelSource createResourceModelSource(Properties configuration) throws ConfigurationException {
        return null
    }

    /**
     * This overload passes services along, and key storage is reached through them, so it is the
     * one that yields a working source.
     */
    @Override
    ResourceModelSource createResourceModelSource(Services services, Properties configuration) throws ConfigurationException {
        return new SensuEntitiesResourceModel(configuration, services, pluginGroup)
    }
}
