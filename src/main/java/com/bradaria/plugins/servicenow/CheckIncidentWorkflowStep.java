/*
 * Defines a workflow step that checks the state of a ServiceNow incident given by number, and
 * supplies the selectable states to the UI. executeStep resolves authentication and reads the
 * password, then builds a RetrieveIncident and validates it with checkState. After that it creates
 * an API client, with a Gson using a custom Incident deserializer, and calls execute.
 * dynamicProperties runs apart from any execution: it reads project and framework values and
 * resolves them against the plugin group. Only when url, login and storage path are all set does
 * it ask ServiceNowUtils for states. buildWith maps the three authentication properties to
 * servicenow.* framework keys.
 */
package com.bradaria.plugins.servicenow;

import com.dtolabs.bradaria.core.execution.workflow.steps.StepException;
import com.dtolabs.bradaria.core.plugins.Plugin;
import com.dtolabs.bradaria.core.plugins.configuration.DynamicProperties;
import com.dtolabs.bradaria.core.plugins.configuration.PropertyScope;
import com.dtolabs.bradaria.core.plugins.configuration.StringRenderingConstants;
import com.dtolabs.bradaria.plugins.ServiceNameConstants;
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

@Plugin(service = ServiceNameConstants.WorkflowStep, name = "Service-Now-Incident-Check-State")
@PluginDescription(title = "ServiceNow / Incident / Check State", description = "Check the state of a ServiceNow Incident")
@Group(ServiceNowPluginGroup.class)
public class CheckIncidentWorkflowStep implements StepPlugin, DynamicProperties, DescriptionBuilder.Collaborator, ConfiguredBy<ServiceNowPluginGroup> {

    public static String serviceName = "Service-Now-Incident-Check-State";

    /**
     * Assigned only in setPluginGroup and read by both executeStep and dynamicProperties.
     */
    ServiceNowPluginGroup pluginGroup;

    /**
     * The three Authentication fields are instance scoped and may be blank; they feed the map in
     * executeStep.
     */
    @PluginProperty(name="url", title = "Server URL", description = "ServiceNow server URL. Leave blank if it is set at project/framework level.", scope=PropertyScope.Instance)
    @RenderingOptions({@RenderingOption(key= StringRenderingConstants.GROUP_NAME,
            value = "Authentication")})
    private String url;
    @PluginProperty(name="login", title = "User name", description = "ServiceNow User name. Leave blank if it is set at project/framework level.", scope=PropertyScope.Instance)
    @RenderingOptions({@RenderingOption(key= StringRenderingConstants.GROUP_NAME,
            value = "Authentication")})
    private String login;
    /**
     * Holds a storage path, not the password; the options restrict the picker to password entries
     * under the keys root.
     */
    @PluginProperty(name="password-key-storage-path", title = "Password Key Storage Path", description = "Key containing the password. Leave blank if it is set at project/framework level.", scope=PropertyScope.Instance)
    @RenderingOptions({@RenderingOption(key= StringRenderingConstants.SELECTION_ACCESSOR_KEY,
            value = "STORAGE_PATH"),
            @RenderingOption(key = StringRenderingConstants.STORAGE_PATH_ROOT_KEY,
                    value = "keys"),
            @RenderingOption(key = StringRenderingConstants.STORAGE_FILE_META_FILTER_KEY,
                    value = "Bradaria-data-type=password"),
            @RenderingOption(key= StringRenderingConstants.GROUP_NAME,
                    value = "Authentication")})
    private String passwordKeyStoragePath;
    @PluginProperty(name="number", title = "Incident Number", description = "ServiceNow Incident Number." , required = true)
    private String number;
    /**
     * The fixed list is empty and dynamicValues is set, so the choices come from dynamicProperties
     * under the key "state"; freeSelect still allows typing a state that is not listed.
     */
    @SelectValues(values = {}, freeSelect = true, dynamicValues = true)
    @PluginProperty(name="state", title = "State", description = "State to be checked.", required = true)
    private String state;

    @Override
    public void executeStep(final PluginStepContext context, final Map<String, Object> configuration) throws StepException {

        // Keys must match the property names, because the resolved map is read back with the same
        // strings.
        Map<String, String> authentication = new LinkedHashMap<String, String>();
        authentication.put("url", url);
        authentication.put("login", login);
        authentication.put("password-key-storage-path", passwordKeyStoragePath);

        Map<String,String> resolvedAuthentication = ServiceNowUtils.resolveAuthenticationProperties(authentication, pluginGroup, context);

        // Reads through the execution context using the resolved storage path, not the raw field.
        String password = ServiceNowUtils.getPrivateKeyStorageData(resolvedAuthentication.get("password-key-storage-path"), context.getExecutionContext());

        RetrieveIncident retrieveIncident = new RetrieveIncident(url,login,password,number,state, pluginGroup);

        // Runs before any client is built, so anything it throws ends the step early.
        retrieveIncident.checkState();

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Every Incident parsed by this Gson goes through IncidentDeserializerJson.
        gsonBuilder.registerTypeAdapter(Incident.class, new IncidentDeserializerJson());

        Gson gson = gsonBuilder.create();

        ServiceNowAPI service = ServiceNowUtils.getAPI(
                resolvedAuthentication.get("url"),
                resolvedAuthentication.get("login"),
                password,
                gson,
                context.getLogger());

        // The step's outcome depends on execute and whatever it throws.
        retrieveIncident.execute(service);
    }

    /**
     * Returns an empty map when url, login or storage path is still unset after resolution, or
     * when getStates returns null. In that case the state field offers only free text.
     */
    @Override
    public Map<String, Object> dynamicProperties(Map<String, Object> projectAndFrameworkValues, Services services) {
        final Map<String, Object> list = new LinkedHashMap<>();

        // Only non-null values are copied, via toString, so a missing setting stays absent instead
        // of being stored as null.
        Map<String, String> authentication = new LinkedHashMap<String, String>();
        if (projectAndFrameworkValues.get("url") != null) {
            authentication.put("url", projectAndFrameworkValues.get("url").toString());
        }
        if (projectAndFrameworkValues.get("login") != null) {
            authentication.put("login", projectAndFrameworkValues.get("login").toString());
        }
        if (projectAndFrameworkValues.get("password-key-storage-path") != null) {
            authentication.put("password-key-storage-path", projectAndFrameworkValues.get("password-key-storage-path").toString());
        }
        // This variant takes no step context, since no run is in progress; it combines these
        // values with the plugin group.
        Map<String,String> authenticationParameters = ServiceNowUtils.resolveAuthenticationDynamicProperties(authentication, pluginGroup);

        // All three must be set before any lookup is tried; for example, a missing login alone
        // yields the empty map.
        if(!ServiceNowUtils.isNotSet(authenticationParameters.get("url"))
                && !ServiceNowUtils.isNotSet(authenticationParameters.get("login"))
                && !ServiceNowUtils.isNotSet(authenticationParameters.get("password-key-storage-path"))){

            // Gets the resolved parameters and the framework services, which the step only has
            // access to here.
            List<String> states = ServiceNowUtils.getStates(authenticationParameters, services);

            // A null result leaves the map without a "state" entry rather than storing null.
            if(states != null){
                list.put("state", states);
            }
        }

        return list;
    }

    /**
     * Links each authentication property name to a servicenow.* framework key, which lets those
     * values be set at framework level.
     */
    @Override
    public void buildWith(DescriptionBuilder builder) {
        builder.frameworkMapping("url", "servicenow.url");
        builder.frameworkMapping("login", "servicenow.login");
        builder.frameworkMapping("password-key-storage-path", "servicenow.password-key-storage-path");
    }

    /**
     * Part of ConfiguredBy; the group must be set before executeStep or dynamicProperties use it.
     */
    @Override
    public void setPluginGroup(ServiceNowPluginGroup pluginGroup) {
        this.pluginGroup = pluginGroup;
    }
}
