/*
 * Defines a Bradaria workflow step that restarts a named Cloud SQL instance. Its form fields are
 * declared once in the static DESCRIPTION. At run time executeStep reads the instance name, gets a
 * GcpManager from GcpPluginUtil.authenticationSettings using the step configuration, the context
 * and the plugin group, and calls restartGcpSqlInstance. It writes one JSON log entry before that
 * call and one after, and the second entry reports how long the call took.
 */
package com.bradaria.plugins.gcp

import com.dtolabs.bradaria.core.execution.workflow.steps.StepException
import com.dtolabs.bradaria.core.plugins.Plugin
import com.dtolabs.bradaria.core.plugins.configuration.Describable
import com.dtolabs.bradaria.core.plugins.configuration.Description
import com.dtolabs.bradaria.core.plugins.configuration.PropertyUtil
import com.dtolabs.bradaria.plugins.config.ConfiguredBy
import com.dtolabs.bradaria.plugins.step.PluginStepContext
import com.dtolabs.bradaria.plugins.step.StepPlugin
import com.dtolabs.bradaria.plugins.util.DescriptionBuilder
import com.bradaria.plugins.gcp.gcp.GcpManager
import com.bradaria.plugins.gcp.util.GcpPluginUtil

import groovy.json.JsonOutput

/**
 * The same PROVIDER_NAME constant names the provider here and the builder in DESCRIPTION, which
 * keeps the two identical.
 */
@Plugin(service= "WorkflowStep", name= GcpSqlInstanceRestartPlugin.PROVIDER_NAME)
public class GcpSqlInstanceRestartPlugin implements StepPlugin, Describable, ConfiguredBy<GcpPluginGroup> {

    public static final String PROVIDER_NAME = "Gcp-sql-instance-restart-step"
    public static final String PROVIDER_TITLE = "GCP / SQLInstance / Restart"
    public static final String PROVIDER_DESCRIPTION = "Restart a GCP SQL Instance"

    public static final String PROJECT_ID = "projectId"
    public static final String SQL_INSTANCE_NAME = "sqlInstanceName"
    public static final String ACCESS_KEY = "accessKey"

    /**
     * Group-level settings, passed unchanged to authenticationSettings together with the step's
     * own configuration map.
     */
    GcpPluginGroup pluginGroup
    static final Map<String,Object> renderingOptionsAuthentication = GcpPluginUtil.getRenderOpt("Credentials",false)
    static final Map<String,Object> renderingOptionsAuthenticationStorage = GcpPluginUtil.getRenderOpt("Connection",false,false,true)
    static final Map<String,Object> renderingOptionsConfig = GcpPluginUtil.getRenderOpt("VM Properties",false)
    static final Map<String,Object> renderingOptionsConnection = GcpPluginUtil.getRenderOpt("Connection",false)

    /**
     * Built once for the class. Each property key must equal the constant that executeStep or
     * authenticationSettings reads back, because entered values arrive in the configuration map
     * under these keys. Only the instance name is marked required, so project and access key may
     * come in blank.
     */
    static Description DESCRIPTION = DescriptionBuilder.builder()
            .name(PROVIDER_NAME)
            .title(PROVIDER_TITLE)
            .pluginGroup(GcpPluginGroup)
            .description(PROVIDER_DESCRIPTION)
            .property(
                    PropertyUtil.string(PROJECT_ID, "Project ID",
                            "GCP Project to chose. Leave blank to set it at project(project.gcp.projectId) or framework level(gcp.projectId)",
                            false, null, null,null,renderingOptionsConnection
                    )
            )
            .property(
                    PropertyUtil.string(SQL_INSTANCE_NAME, "Sql Instance Name",
                            "Gcp Sql Instance Name",
                            true, null, null, null, renderingOptionsConfig
                    )
            )
            .property(
                    PropertyUtil.string(ACCESS_KEY, "Access Key",
                            "GCP Access Key to chose. Leave blank to set it at project(project.gcp.access_key_path) or framework level(gcp.access_key_path).",
                            false, null, null,null,renderingOptionsAuthenticationStorage
                    )
            )
            .build()

    @Override
    Description getDescription() {
        return DESCRIPTION
    }

    @Override
    void executeStep(final PluginStepContext context, final Map<String, Object> configuration) throws StepException {

        // If the key is absent this is null, and it is passed to restartGcpSqlInstance without any
        // check.
        String sqlInstanceName = configuration.get(SQL_INSTANCE_NAME)

        GcpManager manager = GcpPluginUtil.authenticationSettings(configuration,context,pluginGroup)

        // Tags both log lines as JSON, so the listener receives the array text produced by
        // JsonOutput with its content type.
        Map meta = new HashMap()
        meta.put("content-data-type","application/json")
        Date t1 = new Date()

        def log = []
        log.add([date: t1, info:'Restarting Sql Instance'])
        context.getExecutionContext().getExecutionListener().log(2, JsonOutput.toJson(log),meta)

        manager.restartGcpSqlInstance(sqlInstanceName)

        Date t2 = new Date()
        // The list is emptied and reused, so each log call emits an array holding a single entry
        // rather than the accumulated history.
        log.clear()
        // In Groovy, dividing the elapsed milliseconds by 1000 yields a decimal, so 2500 ms prints
        // as 2.5 seconds. The interval covers only the restartGcpSqlInstance call and the code
        // around it, not authentication.
        log.add([date: t2, info:"Started Restarting Sql Instance after  ${(t2.getTime() - t1.getTime()) / 1000} seconds"])
        context.getExecutionContext().getExecutionListener().log(2, JsonOutput.toJson(log),meta)
    }
}
