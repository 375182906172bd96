/*
 * Registers the node source of Compute Engine instances, declaring the configuration keys that
 * GcpCloudResourceModel reads, and hands its configuration and services to a new model.
 */
package com.bradaria.plugins.gcp.plugin

import com.dtolabs.bradaria.core.plugins.Plugin
import com.dtolabs.bradaria.core.plugins.configuration.ConfigurationException
import com.dtolabs.bradaria.core.resources.ResourceModelSource
import com.dtolabs.bradaria.core.resources.ResourceModelSourceFactory
import com.dtolabs.bradaria.plugins.ServiceNameConstants
import com.dtolabs.bradaria.plugins.descriptions.PluginDescription
import com.dtolabs.bradaria.plugins.descriptions.PluginProperty
import org.bradaria.app.spi.Services

/**
 * Registered under the resource-model-source service with PROVIDER_NAME, which is the name a
 * project's node source configuration uses to select this factory.
 */
@Plugin(name = GcpCloudResourceModelFactory.PROVIDER_NAME, service = ServiceNameConstants.ResourceModelSource)
@PluginDescription(title = 'GCP Compute Instances', description = 'Node source of the GCP Compute Engine instances of a zone')
class GcpCloudResourceModelFactory implements ResourceModelSourceFactory {
    public static final String PROVIDER_NAME = 'gcp-compute-instances'
    public static final String ZONE = 'zone'
    public static final String PROJECT_ID = 'projectId'
    public static final String ACCESS_KEY = 'accessKey'
    public static final String CUSTOM_ATTRIBUTES_FROM_DEFINED_TAG = 'customAttributesFromDefinedTag'
    public static final String FILTER_RUNNING_INSTANCES = 'filterRunningInstances'

    /**
     * Project, zone and access key are declared required, while the username tag and the running
     * filter may be left unset.
     */
    @PluginProperty(name = PROJECT_ID, title = 'Project ID', required = true)
    String projectId
    @PluginProperty(name = ZONE, title = 'Zone', required = true)
    String zone
    @PluginProperty(name = ACCESS_KEY, title = 'Access Key Path', description = 'Key Storage path of the service-account key', required = true)
    String accessKey
    @PluginProperty(name = CUSTOM_ATTRIBUTES_FROM_DEFINED_TAG, title = 'Username tag', description = 'Tag whose username entry names the node user')
    String customAttributesFromDefinedTag
    /**
     * The default is the text 'false', so the option starts off when the form is first shown.
     */
    @PluginProperty(name = FILTER_RUNNING_INSTANCES, title = 'Only running instances', defaultValue = 'false')
    boolean filterRunningInstances

    @Override
    ResourceModelSource createResourceModelSource(Properties configuration) throws ConfigurationException {
        return null
    }

    /**
     * This overload also gets the services. It passes them and the configuration unchanged to a
     * new GcpCloudResourceModel, so each call builds a separate model.
     */
    @Override
    ResourceModelSource createResourceModelSource(Services services, Properties configuration) throws ConfigurationException {
        return new GcpCloudResourceModel(configuration, services)
    }
}
