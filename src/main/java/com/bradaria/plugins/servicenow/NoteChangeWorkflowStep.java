/*
 * Workflow step that adds a note to a ServiceNow change request. executeStep collects the step's
 * own url, login and key storage path and resolves them against group or project settings through
 * ServiceNowUtils. It then reads the password from key storage and builds a Gson that knows how to
 * read Incident objects. Finally it hands these to NoteChange, calling checkState and then execute
 * with the API client. The pluginGroup set through setPluginGroup feeds both the resolver and
 * NoteChange.
 */
package com.bradaria.plugins.servicenow;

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

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The registered name repeats serviceName; both strings identify this step.
 */
@Plugin(service= "WorkflowStep", name="Service-Now-Change-Note")
@PluginDescription(title="ServiceNow / Change / Note", description="Add a Note to a ServiceNow Change Request")
@Group(ServiceNowPluginGroup.class)
public class NoteChangeWorkflowStep implements StepPlugin, ConfiguredBy<ServiceNowPluginGroup> {

    public static String serviceName = "Service-Now-Change-Note";
    ServiceNowPluginGroup pluginGroup;

    /**
     * Required, unlike the connection settings, which may come from project or framework
     * configuration.
     */
    @PluginProperty(name="id", title = "Change Request", description = "Change Request Number to update.", required = true)
    private String id;

    @PluginProperty(name="note", title = "Note", description = "Note to add.", required = true)
    @RenderingOptions(@RenderingOption(
            key="displayType",
            value="MULTI_LINE"
    ))
    private String note;

    /**
     * Instance scope means the value is set per step; a blank value defers to the resolved project
     * or framework setting.
     */
    @PluginProperty(name="url", title = "Server URL", description = "ServiceNow server URL. Leave blank if it is set at project/framework level.",
            scope = PropertyScope.Instance)
    @RenderingOptions(@RenderingOption(
            key = "groupName",
            value = "Authentication"
    ))
    private String url;

    @PluginProperty(name="login", title = "User name", description = "ServiceNow User name. Leave blank if it is set at project/framework level.",
            scope = PropertyScope.Instance)
    @RenderingOptions(@RenderingOption(
            key = "groupName",
            value = "Authentication"
    ))
    private String login;

    /**
     * These options render the field as a key storage path picker under "keys", filtered to
     * entries whose metadata marks them as passwords, in the Authentication group.
     */
    @PluginProperty(name="password-key-storage-path", title = "Password Key Storage Path",
            description = "Key containing the password. Leave blank if it is set at project/framework level.",
            scope = PropertyScope.Instance)
    @RenderingOptions({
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
    })
    private String passwordKeyStoragePath;


    public void executeStep(PluginStepContext context, Map<String, Object> configuration) throws StepException {
        // Keys match the @PluginProperty names so the resolver can line each value up with its
        // group or project counterpart; LinkedHashMap keeps them in insertion order.
        Map<String, String> authentication = new LinkedHashMap<>();

        authentication.put("url", url);
        authentication.put("login", login);
        authentication.put("password-key-storage-path", passwordKeyStoragePath);

        Map<String, String> resolvedAuthentication = ServiceNowUtils.resolveAuthenticationProperties(authentication, pluginGroup, context);
        // Uses the resolved path, so a path configured only at project level still yields the
        // password.
        String password = ServiceNowUtils.getPrivateKeyStorageData(resolvedAuthentication.get("password-key-storage-path"), context.getExecutionContext());

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Lets the API client turn Incident JSON through the custom deserializer.
        gsonBuilder.registerTypeAdapter(Incident.class, new IncidentDeserializerJson());
        Gson gson = gsonBuilder.create();

        NoteChange noteChange = new NoteChange(resolvedAuthentication.get("url"), resolvedAuthentication.get("login"), password, id, note, pluginGroup);
        noteChange.checkState();

        // The client is built from the resolved url and login, the fetched password, the custom
        // Gson and the step logger.
        ServiceNowAPI service = ServiceNowUtils.getAPI(resolvedAuthentication.get("url"), resolvedAuthentication.get("login"), password, gson, context.getLogger());
        noteChange.execute(service);
    }

    /**
     * Stores the shared group configuration used as fallback during resolution.
     */
    @Override
    public void setPluginGroup(ServiceNowPluginGroup pluginGroup) {
        this.pluginGroup = pluginGroup;
    }
}
