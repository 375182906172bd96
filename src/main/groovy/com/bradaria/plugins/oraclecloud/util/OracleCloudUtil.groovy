/*
 * Shared static helpers of the Oracle Cloud steps and node source: the region names offered by the
 * forms, the rendering options of their properties, the key storage reader and authenticationSettings,
 * which resolves the credentials, region and optional API endpoint from the step configuration, else
 * the project property project.oracle.<name>, else the framework property oracle.<name>, reads the
 * private key (PEM) from key storage and builds an OracleManager from them.
 */
package com.bradaria.plugins.oraclecloud.util

import com.bradaria.plugins.oraclecloud.oracle.OracleManager
import com.bradaria.plugins.oraclecloud.oracle.OracleManagerBuilder
import com.bradaria.plugins.gcp.util.GcpPluginUtil
import com.dtolabs.bradaria.core.storage.StorageTree
import com.dtolabs.bradaria.plugins.step.PluginStepContext
import com.oracle.bmc.Region

class OracleCloudUtil {

    /** The region ids the SDK knows, e.g. us-ashburn-1; the forms accept other values too. */
    public static final List<String> REGIONS = Region.values()*.regionId

    /** The rendering options of a property, as the GCP steps build them. */
    static Map<String, Object> getRenderOpt(String value, boolean secondary, boolean password = false, boolean storagePassword = false) {
        GcpPluginUtil.getRenderOpt(value, secondary, password, storagePassword)
    }

    /** The text stored at a key storage path. */
    static String getPasswordFromKeyStorage(String path, StorageTree storage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream()
        storage.getResource(path).contents.writeContent(bytes)
        return bytes.toString('UTF-8')
    }

    static OracleManager authenticationSettings(Map<String, Object> configuration, PluginStepContext context) {
        Closure<String> setting = { String key, String name ->
            (configuration.get(key) ?: context.framework.getProjectProperty(context.frameworkProject, 'project.oracle.' + name)
                    ?: context.framework.getProperty('oracle.' + name)) as String
        }
        // The steps of oraclecloud.plugin name the key path privateKeyPath, those of oraclecloud privateKey.
        String keyPath = configuration.get('privateKeyPath') ?: setting('privateKey', 'private_key_path')
        OracleManager manager = OracleManagerBuilder.builder()
                .tenantId(setting('tenantId', 'tenant_id'))
                .userId(setting('userId', 'user_id'))
                .fingerprint(setting('fingerprint', 'fingerprint'))
                .privateKey(getPasswordFromKeyStorage(keyPath, context.storageTree))
                .region(setting('region', 'region'))
                .build()
        manager.endpoint = setting('endpoint', 'endpoint')
        return manager
    }
}
