/*
 * Defines a Bradaria workflow step that starts one Amazon RDS instance named in the step
 * configuration. The static description declares four fields: optional credentials, an optional
 * free-select region, and the required instance name. At run time, executeStep builds an
 * AwsManager from the configuration and the step context, then asks it to start the instance. It
 * logs one JSON message before the call and one after.
 */
package com.bradaria.plugins.aws.plugin

import com.dtolabs.bradaria.core.execution.workflow.steps.StepException
import com.dtolabs.bradaria.core.plugins.Plugin
import com.dtolabs.bradaria.core.plugins.configuration.Describable
import com.dtolabs.bradaria.core.plugins.configuration.Description
import com.dtolabs.bradaria.core.plugins.configuration.PropertyUtil
import com.dtolabs.bradaria.plugins.step.PluginStepContext
import com.dtolabs.bradaria.plugins.step.StepPlugin
import com.dtolabs.bradaria.plugins.util.DescriptionBuilder
import com.bradaria.plugins.aws.aws.AwsManager
import com.bradaria.plugins.aws.util.AwsPluginUtil

import groovy.json.JsonOutput

/**
 * The name given here must match the name in DESCRIPTION, so both read the same constant.
 */
@Plugin(name = AwsRdsInstanceStartPlugin.PROVIDER_NAME, service = "WorkflowStep")
public class AwsRdsInstanceStartPlugin implements StepPlugin,Describable{

    public static final String PROVIDER_NAME = "aws-rds-instance-start-step"
    public static final String PROVIDER_TITLE = "Aws / RDS / Instance / Start"
    public static final String PROVIDER_DESCRIPTION = "Start an Aws Rds instance "
    public static final String ACCESS_KEY_ID = 'accessKeyId'
    public static final String SECRET_KEY = 'secretKey'
    public static final String REGION = 'region'
    public static final String AWS_INSTANCE_NAME = 'awsRdsInstance'


    static final Map<String,Object> renderingOptionsAuthentication =  AwsPluginUtil.getRenderOpt("Credentials",false)
    /**
     * Differs from the plain credentials options only in the extra flags passed to getRenderOpt,
     * which is used for the secret key field alone.
     */
    static final Map<String,Object> renderingOptionsAuthenticationStorage =  AwsPluginUtil.getRenderOpt("Credentials",false,false,true)
    static final Map<String,Object> renderingOptionsConfig =  AwsPluginUtil.getRenderOpt("RDS instance Properties",false)
    static final Map<String,Object> renderingOptionsConnection =  AwsPluginUtil.getRenderOpt("Connection",false)

    /**
     * Built once when the class loads; getDescription returns this shared instance on every call.
     */
    static Description DESCRIPTION = DescriptionBuilder.builder()
            .name(PROVIDER_NAME)
            .title(PROVIDER_TITLE)
            .description(PROVIDER_DESCRIPTION)

            .property(PropertyUtil.string(ACCESS_KEY_ID, "access keyID",
            "Aws Access key ID. Leave blank to set it at project(project.aws.access_key) of framework level(aws.access_key)",
            false, null,null,null,renderingOptionsAuthentication))

            .property(PropertyUtil.string(SECRET_KEY, "Secret Key",
            "Aws Secret Key. Leave blank to set it at project(project.aws.secret_key_path) of framework level(aws.secret_key_path)",
            false, null,null,null,renderingOptionsAuthenticationStorage))

            .property(PropertyUtil.freeSelect(REGION, "Region",
            "Aws region to chose. Leave blank to set it at project(project.aws.region) of framework level(aws.region)",
            false, null,AwsPluginUtil.REGIONS,null,null,renderingOptionsConnection))

            .property(PropertyUtil.string(AWS_INSTANCE_NAME, "Instance Name",
            "Aws Rds Instance Name",
            true, null,null,null,renderingOptionsConfig))

            .build()

    @Override
    Description getDescription() {
        return DESCRIPTION
    }

    @Override
    void executeStep(final PluginStepContext context, final Map<String, Object> configuration) throws StepException {

        String awsRdsInstance = configuration.get(AWS_INSTANCE_NAME)
        // Credentials and region are resolved here from the configuration and the context; the
        // instance name is passed on to startRDSInstance as it stands.
        AwsManager manager = AwsPluginUtil.authenticationSettings(configuration,context)

        // Marks each log entry's text as JSON; the same map goes with both entries.
        Map meta = new HashMap()
        meta.put("content-data-type", "application/json")
        Date t1 = new Date()
        def log = new ArrayList()
        // Each log entry is a JSON array holding one object, for example [{"date":"2024/01/05
        // 10:15","info":"Starting RDS instance "}]. The date is only to the minute, so both
        // entries can show the same time.
        log.add([date:t1.format("yyyy/MM/dd HH:mm"), info:"Starting RDS instance "])
        context.getExecutionContext().getExecutionListener().log(2, JsonOutput.toJson(log),meta)

        // The finishing entry below is written only if this call returns without throwing.
        manager.startRDSInstance(awsRdsInstance)

        Date t2 = new Date()
        // Clearing the list keeps the start message out of the second entry.
        log.clear()
        // In Groovy, dividing two integers gives a BigDecimal, so 4500 ms is shown as 4.5 seconds
        // rather than being cut down to 4.
        log.add([date:t2.format("yyyy/MM/dd HH:mm"), info:"RDS instance started after ${(t2.getTime() - t1.getTime()) / 1000} seconds"])
        context.getExecutionContext().getExecutionListener().log(2, JsonOutput.toJson(log),meta)
    }
}
