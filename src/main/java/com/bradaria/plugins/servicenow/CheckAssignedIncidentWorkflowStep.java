/*
 * Defines a workflow step that checks ServiceNow incidents raised by a given caller, optionally
 * for one state. At run time it gathers its three authentication properties into a map and
 * resolves them with the injected plugin group and the step context. It then reads the password
 * from key storage using the resolved path. With the resolved url and login, the password, caller
 * and state it builds a RetrieveIncidents and calls checkState. Only after that does it create an
 * API client, with a Gson that uses a custom Incident deserializer, and hands the client to
 * execute.
 */
package com.bradaria.plugins.servicenow;

import com.dtolabs.bradaria.core.execution.workflow.steps.StepException;
import com.dtolabs.bradaria.core.plugins.Plugin;
import com.dtolabs.bradaria.core.plugins.configuration.PropertyScope;
import com.dtolabs.bradaria.core.plugins.configuration.StringRenderingConstants;
import com.dtolabs.bradaria.plugins.ServiceNameConstants;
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

@Plugin(service = ServiceNameConstants.WorkflowStep, name = "Service-Now-Incident-Check-Assigned")
@PluginDescription(title = "ServiceNow / Incident / Check Assigned", description = "Check Assigned ServiceNow Incidents")
@Group(ServiceNowPluginGroup.class)
public class CheckAssignedIncidentWorkflowStep implements StepPlugin, ConfiguredBy<ServiceNowPluginGroup> {
    public static String serviceName = "Service-Now-Incident-Check-Assigned";

    /**
     * Assigned only in setPluginGroup; executeStep passes it to the resolver and to
     * RetrieveIncidents without checking it.
     */
    ServiceNowPluginGroup pluginGroup;

    @PluginProperty(name="caller", title = "Caller", description = "The caller id or username to search." , required = true)
    private String caller;
    /**
     * Not required, so it may be null when left blank; it is forwarded unchanged to
     * RetrieveIncidents.
     */
    @PluginProperty(name="state", title = "State", description = "State to be checked.", required = false)
    private String state;

    /**
     * The three Authentication fields are instance scoped and may be blank; executeStep collects
     * them into one map before resolving.
     */
    @PluginProperty(name="url", title = "Server URL", description = "ServiceNow server URL. Leave blank if it is set at project/framework level." , scope=PropertyScope.Instance)
    @RenderingOptions({@RenderingOption(key= StringRenderingConstants.GROUP_NAME,
            value = "Authentication")})
    private String url;
    @PluginProperty(name="login", title = "User name", description = "ServiceNow User name. Leave blank if it is set at project/framework level." , scope=PropertyScope.Instance)
    @RenderingOptions({@RenderingOption(key= StringRenderingConstants.GROUP_NAME,
            value = "Authentication")})
    private String login;
    /**
     * Holds a key storage path, not the password; the rendering options limit the picker to
     * entries under the keys root tagged as passwords.
     */
    @PluginProperty(name="password-key-storage-path", title = "Password Key Storage Path", description = "Key containing the password. Leave blank if it is set at project/framework level." , scope=PropertyScope.Instance)
    @RenderingOptions({@RenderingOption(key= StringRenderingConstants.SELECTION_ACCESSOR_KEY,
            value = "STORAGE_PATH"),
            @RenderingOption(key = StringRenderingConstants.STORAGE_PATH_ROOT_KEY,
                    value = "keys"),
            @RenderingOption(key = StringRenderingConstants.STORAGE_FILE_META_FILTER_KEY,
                    value = "Bradaria-data-type=password"),
            @RenderingOption(key= StringRenderingConstants.GROUP_NAME,
                    value = "Authentication")})
    private String passwordKeyStoragePath;
    @Override
    public void executeStep(final PluginStepContext context, final Map<String, Object> configuration) throws
            StepException {

        // The keys must match the @PluginProperty names and the lookups below, because the
        // resolved map is read back with these same strings.
        Map<String, String> authentication = new LinkedHashMap<String, String>();
        authentication.put("url", url);
        authentication.put("login", login);
        authentication.put("password-key-storage-path", passwordKeyStoragePath);

        Map<String,String> resolvedAuthentication = ServiceNowUtils.resolveAuthenticationProperties(authentication, pluginGroup, context);

        // Reads through the execution context using the resolved path rather than the raw field,
        // so the value comes from whichever source the resolver chose.
        String password = ServiceNowUtils.getPrivateKeyStorageData(resolvedAuthentication.get("password-key-storage-path"), context.getExecutionContext());

        // This receives the resolved url and login, as the API client below does, and the already
        // fetched password.
        RetrieveIncidents retrieveIncidents = new RetrieveIncidents(resolvedAuthentication.get("url"),resolvedAuthentication.get("login"),password, caller,state,pluginGroup);

        // Runs before the API client is built, so anything it throws ends the step before any
        // client exists.
        retrieveIncidents.checkState();

        GsonBuilder gsonBuilder = new GsonBuilder();
        // With this adapter, every Incident parsed by this Gson goes through
        // IncidentDeserializerJson.
        gsonBuilder.registerTypeAdapter(Incident.class, new IncidentDeserializerJson());

        Gson gson = gsonBuilder.create();

        // This overload takes the custom Gson; CheckChangeWorkflowStep calls one without it.
        ServiceNowAPI service = ServiceNowUtils.getAPI(
                resolvedAuthentication.get("url"),
                resolvedAuthentication.get("login"),
                password,
                gson,
                context.getLogger());

        // The step's outcome rests on execute and whatever it throws; nothing is done with the
        // client afterwards.
        retrieveIncidents.execute(service);
    }

    /**
     * Required by ConfiguredBy; it must run before executeStep, which reads the group.
     */
    @Override
    public void setPluginGroup(ServiceNowPluginGroup pluginGroup) {
        this.pluginGroup = pluginGroup;
    }
}
