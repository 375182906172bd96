/*
 * Implements a workflow step that changes the state of a ServiceNow incident, and also supplies
 * the property hooks the step editor uses. At run time, executeStep merges the step's own url,
 * login and password key path with group or project settings, and then reads the password from key
 * storage. It has UpdateIncident check its inputs, then builds a Gson-backed API client and hands
 * it to UpdateIncident.execute. dynamicProperties offers the known states for the state field once
 * all three credentials are known, and buildWith ties those credential properties to
 * framework-level keys.
 */
package com.bradaria.plugins.servicenow;

import com.dtolabs.bradaria.core.execution.workflow.steps.StepException;
import com.dtolabs.bradaria.core.plugins.Plugin;
import com.dtolabs.bradaria.core.plugins.configuration.DynamicProperties;
import com.dtolabs.bradaria.core.plugins.configuration.PropertyScope;
import com.dtolabs.bradaria.plugins.config.ConfiguredBy;
import com.dtolabs.bradaria.plugins.config.Group;
import com.dtolabs.bradaria.plugins.descriptions.PluginDescription;
import com.dtolabs.bradaria.plugins.descriptions.PluginProperty;
import com.dtolabs.bradaria.plugins.descriptions.RenderingOption;
import com.dtolabs.bradaria.plugins.descriptions.RenderingOptions;
import com.dtolabs.bradaria.plugins.descriptions.SelectValues;
import com.dtolabs.bradaria.plugins.step.PluginStepContext;
import com.dtolabs.bradaria.plugins.step.StepPlugin;
import com.dtolabs.bradaria.plugins.util.DescriptionBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bradaria.plugins.servicenow.api.Incident;
import com.bradaria.plugins.servicenow.api.IncidentDeserializerJson;
import com.bradaria.plugins.servicenow.api.ServiceNowAPI;
import com.bradaria.plugins.servicenow.util.ServiceNowUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bradaria.app.spi.Services;

@Plugin(service="WorkflowStep", name="Service-Now-Incident-Change-State")
@PluginDescription(title="ServiceNow / Incident / Update State", description="Change the state of a ServiceNow Incident")
@Group(ServiceNowPluginGroup.class)
public class UpdateIncidentWorkflowStep implements StepPlugin, DynamicProperties, DescriptionBuilder.Collaborator, ConfiguredBy<ServiceNowPluginGroup>{

    public static  String serviceName = "Service-Now-Incident-Change-State";

    /**
     * Injected through setPluginGroup; it is the fallback source of credentials in both
     * executeStep and dynamicProperties.
     */
    ServiceNowPluginGroup pluginGroup;

    /**
     * Instance scope lets each step set its own server; the groupName option places this field
     * under the Authentication heading.
     */
    @PluginProperty(
            name="url",
            title="Server URL",
            description = "ServiceNow server URL. Leave blank if it is set at project/framework level.",
            scope = PropertyScope.Instance
    )
    @RenderingOptions(
            value = {
                    @RenderingOption(
                            key="groupName",
                            value = "Authentication"
                    )
            }
    )
    private String url;

    @PluginProperty(
            name="login",
            title="User name",
            description = "ServiceNow User name. Leave blank if it is set at project/framework level.",
            scope = PropertyScope.Instance
    )
    @RenderingOptions(
            value = {
                    @RenderingOption(
                            key="groupName",
                            value = "Authentication"
                    )
            }
    )
    private String login;

    /**
     * Holds a key storage path, not the password itself. The rendering options make the editor
     * pick a path under keys, filtered to password entries, and executeStep reads the secret from
     * that path.
     */
    @PluginProperty(
            name="password-key-storage-path",
            title="Password Key Storage Path",
            description = "Key containing the password. Leave blank if it is set at project/framework level.",
            scope = PropertyScope.Instance
    )
    @RenderingOptions(
            value = {
                    @RenderingOption(
                            key= "selectionAccessor",
                            value= "STORAGE_PATH"
                    ),
                    @RenderingOption(
                            key= "storage-path-root",
                            value= "keys"
                    ),
                    @RenderingOption(
                            key= "storage-file-meta-filter",
                            value= "Bradaria-data-type=password"
                    ),
                    @RenderingOption(
                            key="groupName",
                            value = "Authentication"
                    )
            }
    )
    private String passwordKeyStoragePath;

    @PluginProperty(
            name="number",
            title="Incident Number",
            description = "ServiceNow Incident Number.",
            required = true
    )
    private String number;

    /**
     * Free text is allowed alongside the offered choices; values is empty because the choices come
     * from dynamicProperties under the same name, state.
     */
    @PluginProperty(
            name="state",
            title="New State",
            description = "New state",
            required = true
    )
    @SelectValues(
            freeSelect = true,
            dynamicValues=true,
            values = {}
    )
    private String newState;

    @Override
    public void executeStep(PluginStepContext context, Map<String, Object> configuration) throws StepException {
        
        // Keyed by the property names so resolveAuthenticationProperties can fill each one; the
        // resolved map then supplies the key path and the API client's url and login.
        Map<String, String> authentication = new LinkedHashMap<>();
        authentication.put("url", url);
        authentication.put("login", login);
        authentication.put("password-key-storage-path", passwordKeyStoragePath);

        Map<String, String> resolvedAuthentication = ServiceNowUtils.resolveAuthenticationProperties(authentication, pluginGroup, context);
        // The password is read from key storage at the resolved path, within this execution's
        // context, so it is never held as a plugin property.
        String password = ServiceNowUtils.getPrivateKeyStorageData(resolvedAuthentication.get("password-key-storage-path"), context.getExecutionContext());

        UpdateIncident updateIncident = new UpdateIncident(url, login, password, number, newState, pluginGroup);

        // Validation runs before the Gson and API client are built, so a failing check stops the
        // step without creating a client.
        updateIncident.checkState();

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Registers the custom adapter so Incident values in responses are parsed through
        // IncidentDeserializerJson.
        gsonBuilder.registerTypeAdapter(Incident.class, new IncidentDeserializerJson());
        Gson gson = gsonBuilder.create();

        ServiceNowAPI service = ServiceNowUtils.getAPI(resolvedAuthentication.get("url"), resolvedAuthentication.get("login"), password, gson, context.getLogger());

        // UpdateIncident reaches the server only through the service built here.
        updateIncident.execute(service);


    }

    @Override
    public Map<String, Object> dynamicProperties(Map<String, Object> projectAndFrameworkValues, Services services) {


        // Maps a property name to its allowed values. It stays empty when credentials are
        // incomplete or no states come back.
        Map<String, Object> list = new LinkedHashMap<>();

        Map<String, String> authentication = new LinkedHashMap<>();

        // Only non-null values are copied, each turned into a String with toString because the map
        // holds Objects; absent keys are left out rather than put as null.
        if( projectAndFrameworkValues.get("url") != null ){
            authentication.put("url", projectAndFrameworkValues.get("url").toString());
        }

        if( projectAndFrameworkValues.get("login") != null ){
            authentication.put("login", projectAndFrameworkValues.get("login").toString());
        }

        if( projectAndFrameworkValues.get("password-key-storage-path") != null ){
            authentication.put("password-key-storage-path", projectAndFrameworkValues.get("password-key-storage-path").toString());
        }

        Map<String, String> authenticationParameters = ServiceNowUtils.resolveAuthenticationDynamicProperties(authentication, pluginGroup);

        // States are fetched only when url, login and key path are all set. If any of them is
        // missing, the server is not called at all.
        if (!(ServiceNowUtils.isNotSet(authenticationParameters.get("url"))||
                ServiceNowUtils.isNotSet(authenticationParameters.get("login")) ||
                ServiceNowUtils.isNotSet(authenticationParameters.get("password-key-storage-path")))) {

            List <String>states = ServiceNowUtils.getStates( authenticationParameters, services);

            // A null from getStates leaves the state field without offered choices; free input
            // still works because freeSelect is true.
            if(states != null) {
                list.put("state", states);
            }
        }

        return list;
    }

    @Override
    public void buildWith(DescriptionBuilder builder) {
        // Each call pairs a step property with a framework property, for example login with
        // servicenow.login.
        builder.frameworkMapping("url", "servicenow.url");
        builder.frameworkMapping("login", "servicenow.login");
        builder.frameworkMapping("password-key-storage-path", "servicenow.password-key-storage-path");
    }

    @Override
    public void setPluginGroup(ServiceNowPluginGroup pluginGroup) {
        this.pluginGroup = pluginGroup;
    }


}
