/*
 * Registers the Oracle Cloud node source: its configuration keys, read by OracleCloudResourceModel,
 * and the factory that hands a new model the configuration and the host's services (for key storage).
 * Both oraclecloud packages hold an OracleCloudResourceModel; this factory makes the one of this package, which
 * adds the region attribute and the OracleVM tag to what the other builds.
 */
package com.bradaria.plugins.oraclecloud

import com.dtolabs.bradaria.core.plugins.Plugin
import com.dtolabs.bradaria.core.plugins.configuration.ConfigurationException
import com.dtolabs.bradaria.core.resources.ResourceModelSource
import com.dtolabs.bradaria.core.resources.ResourceModelSourceFactory
import com.dtolabs.bradaria.plugins.ServiceNameConstants
import org.bradaria.app.spi.Services

@Plugin(service = ServiceNameConstants.ResourceModelSource, name = OracleCloudResourceModelFactory.PROVIDER_NAME)
class OracleCloudResourceModelFactory implements ResourceModelSourceFactory {
    public static final String PROVIDER_NAME = 'oracle-cloud-resource-model'
    public static final String TENANT_ID = 'tenantId'
    public static final String USER_ID = 'userId'
    public static final String FINGERPRINT = 'fingerprint'
    /** A key storage path whose content is the PEM private key. */
    public static final String PRIVATEKEY = 'privateKey'
    public static final String REGION = 'region'
    public static final String COMPARTMENT_ID = 'compartmentId'
    /** The defined-tag namespace whose keys become node attributes (and 'username' the node's user). */
    public static final String CUSTOM_ATTRIBUTES_FROM_DEFINED_TAG = 'customAttributesFromDefinedTag'
    public static final String FILTER_RUNNING_INSTANCES = 'filterRunningInstances'
    /** Optional API endpoint (e.g. a local stand-in) that replaces the region's endpoint when set. */
    public static final String ENDPOINT = 'endpoint'

    @Override
    ResourceModelSource createResourceModelSource(Properties configuration) throws ConfigurationException {
        throw new ConfigurationException('The Oracle Cloud node source needs the host services (key storage)')
    }

    @Override
    ResourceModelSource createResourceModelSource(Services services, Properties configuration) throws ConfigurationException {
        return new OracleCloudResourceModel(configuration, services)
    }
}
