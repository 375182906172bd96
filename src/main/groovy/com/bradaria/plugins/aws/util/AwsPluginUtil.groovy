/*
 * Shared static helpers of the AWS steps: the region names offered in the forms, the rendering
 * options of a property, and authenticationSettings, which resolves the access key, the secret key
 * (a key storage path) and the region from the step configuration, then the project property
 * project.aws.*, then the framework property aws.*, and builds an AwsManager from them. The
 * optional aws.endpoint setting points the manager's clients at another endpoint than the region's.
 */
package com.bradaria.plugins.aws.util

import com.bradaria.plugins.gcp.util.GcpPluginUtil
import com.dtolabs.bradaria.plugins.step.PluginStepContext
import com.bradaria.plugins.aws.aws.AwsManager
import com.bradaria.plugins.aws.aws.AwsManagerBuilder

class AwsPluginUtil {

    public static final List<String> REGIONS = ['us-east-1', 'us-east-2', 'us-west-1', 'us-west-2', 'af-south-1',
            'ap-east-1', 'ap-south-1', 'ap-northeast-1', 'ap-northeast-2', 'ap-northeast-3', 'ap-southeast-1',
            'ap-southeast-2', 'ca-central-1', 'eu-central-1', 'eu-west-1', 'eu-west-2', 'eu-west-3', 'eu-south-1',
            'eu-north-1', 'me-south-1', 'sa-east-1']

    /** The rendering options of a property, as the GCP steps build them. */
    static Map<String, Object> getRenderOpt(String value, boolean secondary, boolean password = false, boolean storagePassword = false) {
        GcpPluginUtil.getRenderOpt(value, secondary, password, storagePassword)
    }

    /** The step's value, else the project property project.aws.NAME, else the framework property aws.NAME. */
    static String setting(Map<String, Object> configuration, PluginStepContext context, String key, String name) {
        configuration.get(key) ?: context.framework.getProjectProperty(context.frameworkProject, "project.aws.${name}") ?:
                context.framework.getProperty("aws.${name}")
    }

    static AwsManager authenticationSettings(Map<String, Object> configuration, PluginStepContext context) {
        String secretKeyPath = setting(configuration, context, 'secretKey', 'secret_key_path')
        ByteArrayOutputStream secretKey = new ByteArrayOutputStream()
        context.executionContext.storageTree.getResource(secretKeyPath).contents.writeContent(secretKey)
        AwsManager manager = AwsManagerBuilder.builder()
                .accessKeyId(setting(configuration, context, 'accessKeyId', 'access_key'))
                .secretKey(secretKey.toString())
                .region(setting(configuration, context, 'region', 'region'))
                .build()
        manager.endpoint = setting(configuration, context, 'endpoint', 'endpoint')
        manager
    }
}
