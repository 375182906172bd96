/*
 * Adds a comment to a ServiceNow incident from a workflow step. executeStep collects the step's
 * url, login and password key path and passes them, together with pluginGroup and the step
 * context, to ServiceNowUtils.resolveAuthenticationProperties. It then reads the password from key
 * storage at the resolved path and hands the resolved values to CommentIncident. checkState runs
 * before the API client is built and execute is called. The client's Gson reads Incident through
 * IncidentDeserializerJson. pluginGroup is set only through setPluginGroup, and executeStep passes
 * it to both the resolver and CommentIncident.
 */
package com.bradaria.plugins.servicenow;

import com.bradaria.plugins.servicenow.api.Incident;
import com.bradaria.plugins.servicenow.api.IncidentDeserializerJson;
import com.bradaria.plugins.servicenow.api.ServiceNowAPI;
import com.bradaria.plugins.servicenow.util.ServiceNowUtils;
import com.dtolabs.bradaria.core.execution.workflow.steps.StepException;
import com.dtolabs.bradaria.core.plugins.Plugin;
import com.dtolabs.bradaria.core.plugins.configuration.PropertyScope;
import com.dtolabs.bradaria.plugins.config.ConfiguredBy;
import com.dtolabs.bradaria.plugins.config.Group;
import com.dtolabs.bradaria.plugins.descriptions.PluginDescription;
import com.dtolabs.bradaria.plugins.descriptions.PluginProperty;
import com.dtolabs.bradaria.plugins.step.PluginStepContext;
import com.dtolabs.bradaria.plugins.step.StepPlugin;
import com.google.gson.GsonBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Workflow step that adds a comment to an incident.
 */
@Plugin(service = "WorkflowStep", name = "Service-Now-Incident-Comment")
@PluginDescription(title = "ServiceNow / Incident / Comment", description = "Add a comment to a ServiceNow Incident")
@Group(ServiceNowPluginGroup.class)
public class CommentIncidentWorkflowStep implements StepPlugin, ConfiguredBy<ServiceNowPluginGroup> {

    public static String serviceName = "Service-Now-Incident-Comment";
    /**
     * Stays null until setPluginGroup is called; executeStep reads it unchecked.
     */
    ServiceNowPluginGroup pluginGroup;

    @PluginProperty(name = "id", title = "Incident", description = "Incident Number to comment.", required = true)
    private String id;

    @PluginProperty(name = "comment", title = "Comment", description = "Comment to add.", required = true)
    private String comment;

    /**
     * An instance-scope value; executeStep stores it under the key url and afterwards uses only
     * the resolved value, never this field directly.
     */
    @PluginProperty(name = "url", title = "Server URL", description = "ServiceNow server URL. Leave blank if it is set at project/framework level.", scope = PropertyScope.Instance)
    private String url;

    @PluginProperty(name = "login", title = "User name", description = "ServiceNow User name. Leave blank if it is set at project/framework level.", scope = PropertyScope.Instance)
    private String login;

    @PluginProperty(name = "password-key-storage-path", title = "Password Key Storage Path", description = "Key containing the password. Leave blank if it is set at project/framework level.", scope = PropertyScope.Instance)
    private String passwordKeyStoragePath;

    public void executeStep(PluginStepContext context, Map<String, Object> configuration) throws StepException {
        // The keys must match the ones read back from resolved below ("url", "login",
        // "password-key-storage-path"), or the lookups give null.
        Map<String, String> authentication = new LinkedHashMap<>();
        authentication.put("url", url);
        authentication.put("login", login);
        authentication.put("password-key-storage-path", passwordKeyStoragePath);
        Map<String, String> resolved = ServiceNowUtils.resolveAuthenticationProperties(authentication, pluginGroup, context);
        // The step is configured with a key storage path rather than the password itself, and the
        // secret is fetched from that path at run time.
        String password = ServiceNowUtils.getPrivateKeyStorageData(resolved.get("password-key-storage-path"), context.getExecutionContext());

        CommentIncident commentIncident = new CommentIncident(resolved.get("url"), resolved.get("login"), password, id, comment, pluginGroup);
        // Missing settings are rejected here, before any API client is created or any call is
        // made.
        commentIncident.checkState();

        // The adapter is registered for Incident only, so other response types use Gson's default
        // mapping.
        ServiceNowAPI service = ServiceNowUtils.getAPI(resolved.get("url"), resolved.get("login"), password,
                new GsonBuilder().registerTypeAdapter(Incident.class, new IncidentDeserializerJson()).create(), context.getLogger());
        commentIncident.execute(service);
    }

    @Override
    public void setPluginGroup(ServiceNowPluginGroup pluginGroup) {
        this.pluginGroup = pluginGroup;
    }
}
