/*
 * Defines a workflow step that checks whether a ServiceNow change request, given by its number, is
 * in a given state. It follows the same order as the incident steps. It puts url, login and
 * password storage path into a map and resolves them with the injected plugin group and step
 * context, then reads the password from key storage. Next it builds a RetrieveChange and runs
 * checkState, and finally creates the API client and passes it to execute. Unlike the incident
 * steps, it creates the client without a custom Gson.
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
import com.bradaria.plugins.servicenow.api.ServiceNowAPI;
import com.bradaria.plugins.servicenow.util.ServiceNowUtils;

import java.util.LinkedHashMap;
import java.util.Map;

@Plugin(service = ServiceNameConstants.WorkflowStep, name = "Service-Now-Change-Check-State")
@PluginDescription(title = "ServiceNow / Change / Check State", description = "Check the state of a ServiceNow Change Request")
@Group(ServiceNowPluginGroup.class)
public class CheckChangeWorkflowStep implements StepPlugin, ConfiguredBy<ServiceNowPluginGroup> {

    public static String serviceName = "Service-Now-Change-Check-State";

    /**
     * Set only through setPluginGroup and read in executeStep, where it goes to both the resolver
     * and RetrieveChange.
     */
    ServiceNowPluginGroup pluginGroup;

    /**
     * The three Authentication fields are instance scoped and may be left blank; executeStep
     * collects them into one map before resolving.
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
     * Holds a storage path rather than the password itself; the options restrict selection to
     * password entries under the keys root.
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

    /**
     * Required, and passed unchanged to RetrieveChange together with state.
     */
    @PluginProperty(name="number", title = "Change Request", description = "Change Request Number to update." , required = true)
    private String number;
    /**
     * Required here, unlike the optional state of the assigned-incident step.
     */
    @PluginProperty(name="state", title = "State", description = "State to be checked.", required = true)
    private String state;

    @Override
    public void executeStep(final PluginStepContext context, final Map<String, Object> configuration) throws
            StepException {

        // Keys must equal the property names, because the resolved map is read back below with the
        // same strings.
        Map<String, String> authentication = new LinkedHashMap<String, String>();
        authentication.put("url", url);
        authentication.put("login", login);
        authentication.put("password-key-storage-path", passwordKeyStoragePath);

        Map<String,String> resolvedAuthentication = ServiceNowUtils.resolveAuthenticationProperties(authentication, pluginGroup, context);

        // Uses the resolved storage path, so the password comes from whichever level the resolver
        // picked the path from.
        String password = ServiceNowUtils.getPrivateKeyStorageData(resolvedAuthentication.get("password-key-storage-path"), context.getExecutionContext());

        // This is given the resolved url and login and the fetched password.
        RetrieveChange retrieveChange = new RetrieveChange(resolvedAuthentication.get("url"),resolvedAuthentication.get("login"),password,number,state,pluginGroup);

        // Called before the client is created, so anything it throws ends the step before any
        // client exists.
        retrieveChange.checkState();

        // Four-argument overload: no Gson is passed, unlike in the incident steps.
        ServiceNowAPI service = ServiceNowUtils.getAPI(
                resolvedAuthentication.get("url"),
                resolvedAuthentication.get("login"),
                password,
                context.getLogger());

        // The step's outcome depends on execute and whatever it throws.
        retrieveChange.execute(service);
    }

    /**
     * Part of ConfiguredBy; must happen before executeStep, which reads the group.
     */
    @Override
    public void setPluginGroup(ServiceNowPluginGroup pluginGroup) {
        this.pluginGroup = pluginGroup;
    }
}
