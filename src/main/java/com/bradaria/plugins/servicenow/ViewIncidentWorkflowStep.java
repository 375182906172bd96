/*
 * Implements a workflow step that looks up a ServiceNow incident and logs it as JSON. executeStep
 * resolves url, login and password key path against the plugin group and project settings, then
 * reads the password from key storage. It passes the resolved values to ViewIncidentManager, whose
 * checkState must pass before the API client is built and execute is called. The returned Incident
 * is serialized either with the Gson instance used for parsing or, when hideLinks is set, with
 * ViewIncidentSerializer. The result is written to the execution log at level 2 with JSON
 * metadata.
 */
package com.bradaria.plugins.servicenow;

import com.dtolabs.bradaria.core.execution.ExecutionLogger;
import com.dtolabs.bradaria.core.execution.workflow.steps.StepException;
import com.dtolabs.bradaria.core.plugins.Plugin;
import com.dtolabs.bradaria.core.plugins.configuration.PropertyScope;
import com.dtolabs.bradaria.plugins.config.ConfiguredBy;
import com.dtolabs.bradaria.plugins.config.Group;
import com.dtolabs.bradaria.plugins.descriptions.PluginDescription;
import com.dtolabs.bradaria.plugins.descriptions.PluginProperty;
import com.dtolabs.bradaria.plugins.descriptions.RenderingOption;
import com.dtolabs.bradaria.plugins.descriptions.RenderingOptions;
import com.dtolabs.bradaria.plugins.step.PluginStepContext;
import com.dtolabs.bradaria.plugins.step.StepPlugin;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bradaria.plugins.servicenow.api.Incident;
import com.bradaria.plugins.servicenow.api.IncidentDeserializerJson;
import com.bradaria.plugins.servicenow.api.ServiceNowAPI;
import com.bradaria.plugins.servicenow.util.ServiceNowUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@Plugin(service="WorkflowStep", name="Service-Now-Incident-View")
@PluginDescription(title="ServiceNow / Incident / View", description="View a ServiceNow Incident")
@Group(ServiceNowPluginGroup.class)
public class ViewIncidentWorkflowStep implements StepPlugin, ConfiguredBy<ServiceNowPluginGroup> {

    public static  String serviceName = "Service-Now-Incident-View";

    ServiceNowPluginGroup pluginGroup;

    @PluginProperty(
            name = "url",
            title = "Server URL",
            description = "ServiceNow server URL. Leave blank if it is set at project/framework level.",
            scope = PropertyScope.Instance
    )
    @RenderingOptions(
            value = {
                    @RenderingOption(
                            key = "groupName",
                            value = "Authentication"
                    )
            }
    )
    private String url;

    @PluginProperty(
            name = "login",
            title = "User name",
            description = "ServiceNow User name. Leave blank if it is set at project/framework level.",
            scope = PropertyScope.Instance
    )
    @RenderingOptions(
            value = {
                    @RenderingOption(
                            key = "groupName",
                            value = "Authentication"
                    )
            }
    )
    private String login;

    /**
     * Holds a key storage path, not the password. The editor offers paths under keys, filtered to
     * password entries, and executeStep reads the secret from the resolved path.
     */
    @PluginProperty(
            name = "password-key-storage-path",
            title = "Password Key Storage Path",
            description = "Key containing the password. Leave blank if it is set at project/framework level.",
            scope = PropertyScope.Instance
    )
    @RenderingOptions(
            value = {
                    @RenderingOption(
                            key = "selectionAccessor",
                            value = "STORAGE_PATH"
                    ),
                    @RenderingOption(
                            key = "storage-path-root",
                            value = "keys"
                    ),
                    @RenderingOption(
                            key = "storage-file-meta-filter",
                            value = "Bradaria-data-type=password"
                    ),
                    @RenderingOption(
                            key = "groupName",
                            value = "Authentication"
                    )
            }
    )
    private String passwordKeyStoragePath;

    /**
     * Passed to ViewIncidentManager as the incident number; checkState rejects it when it is not
     * set.
     */
    @PluginProperty(name = "id", title = "Incident Number", description = "Incident number to be updated", required=true)
    private String id;

    /**
     * When true, output goes through ViewIncidentSerializer instead of the parsing Gson instance.
     */
    @PluginProperty(name = "hideLinks", title = "Hide Links References", description = "Just show display name of references fields", required=false)
    private boolean hideLinks = false;

    @Override
    public void executeStep(PluginStepContext context, Map<String, Object> configuration) throws StepException {

        // The JSON output goes to this execution logger, which accepts the metadata below, while
        // the logger from context.getLogger() is handed only to the API client.
        ExecutionLogger logger = context.getExecutionContext().getExecutionLogger();

        Map<String, String> authentication = new LinkedHashMap<>();
        authentication.put("url", url);
        authentication.put("login", login);
        authentication.put("password-key-storage-path", passwordKeyStoragePath);

        Map<String, String> resolvedAuthentication = ServiceNowUtils.resolveAuthenticationProperties(authentication, pluginGroup, context);
        // The password comes from key storage at the resolved path, read within this execution's
        // context.
        String password = ServiceNowUtils.getPrivateKeyStorageData(resolvedAuthentication.get("password-key-storage-path"), context.getExecutionContext());

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Incident.class, new IncidentDeserializerJson());
        Gson gson = gsonBuilder.create();

        // The manager gets the resolved url and login, the same values the API client below uses.
        ViewIncidentManager viewIncidentManager = new ViewIncidentManager(resolvedAuthentication.get("url"), resolvedAuthentication.get("login"), password, id, pluginGroup);

        // Throws before any API client is created when a setting or the incident number is
        // missing.
        viewIncidentManager.checkState();

        ServiceNowAPI service = ServiceNowUtils.getAPI(resolvedAuthentication.get("url"), resolvedAuthentication.get("login"), password, gson, context.getLogger());

        // The returned Incident already carries the assignment group record set by the manager.
        Incident incident = viewIncidentManager.execute(service);
        // Marks the logged text as JSON, so Bradaria can render it as structured data rather than
        // plain text.
        Map<String, String> meta = new HashMap<>();
        meta.put("content-data-type", "application/json");

        // log level 2 is the info level
        if (hideLinks) {

            // A separate Gson is built so the view serializer applies only to this output and not
            // to response parsing.
            GsonBuilder gsonBuilderView = new GsonBuilder();
            gsonBuilderView.registerTypeAdapter(Incident.class, new ViewIncidentSerializer());
            Gson gsonView = gsonBuilderView.create();
            String json = gsonView.toJson(incident);
            logger.log(2, json, meta);
        } else {
            // Without hideLinks, the same Gson that parsed the response writes it back out.
            String json = gson.toJson(incident);
            logger.log(2, json, meta);
        }
    }

    @Override
    public void setPluginGroup(ServiceNowPluginGroup pluginGroup) {
        // Must be set before executeStep runs, since credential resolution and ViewIncidentManager
        // may read from it.
        this.pluginGroup = pluginGroup;
    }
}
