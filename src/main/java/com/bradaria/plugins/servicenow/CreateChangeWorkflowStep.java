/*
 * Defines a workflow step that creates a ServiceNow change and fails the step when it cannot.
 * executeStep gathers the instance-level connection properties into a map and has ServiceNowUtils
 * resolve them against the plugin group and the step context. It then reads the password from key
 * storage through the execution context and validates with CreateChange.checkState, before
 * building the API client and calling execute. Any validation or service failure leaves this
 * method as an exception, and the returned change is not used.
 */
package com.bradaria.plugins.servicenow;

import com.dtolabs.bradaria.core.execution.workflow.steps.StepException;
import com.dtolabs.bradaria.core.plugins.Plugin;
import com.dtolabs.bradaria.core.plugins.configuration.PropertyScope;
import com.dtolabs.bradaria.plugins.config.ConfiguredBy;
import com.dtolabs.bradaria.plugins.descriptions.PluginDescription;
import com.dtolabs.bradaria.plugins.descriptions.PluginProperty;
import com.dtolabs.bradaria.plugins.descriptions.RenderingOption;
import com.dtolabs.bradaria.plugins.step.PluginStepContext;
import com.dtolabs.bradaria.plugins.step.StepPlugin;
import com.bradaria.plugins.servicenow.api.ServiceNowAPI;
import com.bradaria.plugins.servicenow.util.ServiceNowUtils;

import java.util.LinkedHashMap;
import java.util.Map;

@Plugin(service= "WorkflowStep",name= "Service-Now-Change-Create")
@PluginDescription(title="ServiceNow / Change / Create", description="Create a ServiceNow Change request")
@com.dtolabs.bradaria.plugins.config.Group(com.bradaria.plugins.servicenow.ServiceNowPluginGroup.class)
public class CreateChangeWorkflowStep implements StepPlugin,ConfiguredBy<ServiceNowPluginGroup>{


    /**
     * CreateChange.checkState uses this to build the project property names in its messages.
     */
    public static String serviceName = "Service-Now-Change-Create";

    /**
     * Injected through setPluginGroup before executeStep; passed both to the resolver and to
     * CreateChange.
     */
    ServiceNowPluginGroup pluginGroup;

    @PluginProperty(name = "url", title = "Server URL", description = "ServiceNow server URL. Leave blank if it is set at project/framework level.", scope = PropertyScope.Instance)
    @com.dtolabs.bradaria.plugins.descriptions.RenderingOptions(
            @RenderingOption(key = "groupName", value = "Authentication")
    )
    private
    String url;

    @PluginProperty(name = "login", title = "User name", description = "ServiceNow User name. Leave blank if it is set at project/framework level.", scope = PropertyScope.Instance)
    @com.dtolabs.bradaria.plugins.descriptions.RenderingOptions(
            @RenderingOption(key = "groupName", value = "Authentication")
    )
    private
    String login;

    @PluginProperty(name = "password-key-storage-path", title = "Password Key Storage Path", description = "Key containing the password. Leave blank if it is set at project/framework level.", scope = PropertyScope.Instance)
    @com.dtolabs.bradaria.plugins.descriptions.RenderingOptions({
            @com.dtolabs.bradaria.plugins.descriptions.RenderingOption(key = "selectionAccessor", value = "STORAGE_PATH"),
            @com.dtolabs.bradaria.plugins.descriptions.RenderingOption(key = "storage-path-root", value = "keys"),
            @com.dtolabs.bradaria.plugins.descriptions.RenderingOption(key = "storage-file-meta-filter", value = "Bradaria-data-type=password"),
            @RenderingOption(key = "groupName", value = "Authentication")
    })
    private
    String passwordKeyStoragePath;

    /**
     * Either a group identifier or a group name; CreateChange decides which and looks up names.
     */
    @PluginProperty(name = "assignment group", title = "Assignment Group", description = "The assignment group name or Id to assign", required = true)
    private
    String assignment;


    @PluginProperty(name = "description", title = "Description", description = "Description to be used", required = true)
    private
    String description;



    /**
     * A numeric state or a state label; an unmatched label is skipped rather than failing the
     * step.
     */
    @PluginProperty(name = "state", title = "State", description = "State code. If not set, the change will be in New status")
    private
    String state;



    @Override
    public void executeStep(PluginStepContext context, Map<String, Object> configuration) throws StepException {


        // The keys match the property names and are the same keys read back from the resolved map;
        // a LinkedHashMap keeps them in insertion order.
        Map<String,String> authentication = new LinkedHashMap<>();
        authentication.put("url",url);
        authentication.put("login",login);
        authentication.put("password-key-storage-path",passwordKeyStoragePath);

        Map<String,String> resolvedAuthentication;



        resolvedAuthentication=ServiceNowUtils.resolveAuthenticationProperties(
                authentication,
                pluginGroup,context
        );


        // Only the storage path comes from configuration; the password is fetched from key storage
        // here.
        String password=ServiceNowUtils.getPrivateKeyStorageData(resolvedAuthentication.get("password-key-storage-path"), context.getExecutionContext());

        // checkState validates the values handed over here: the resolved url and login used for the client.
        CreateChange createChange = new CreateChange(resolvedAuthentication.get("url"),resolvedAuthentication.get("login"),password,assignment,description,state, pluginGroup);

        // Runs before the client is built, so a missing url, login, password, group or description
        // fails without any network call.
        createChange.checkState();


        ServiceNowAPI service= ServiceNowUtils.getAPI(
                resolvedAuthentication.get("url"),
                resolvedAuthentication.get("login"),
                password,
                context.getLogger()
                );

        // The ChangeResult is discarded; success is signalled only by returning without an
        // exception.
        createChange.execute(service);

    }

    @Override
    public void setPluginGroup(ServiceNowPluginGroup pluginGroup) {
        this.pluginGroup=pluginGroup;
    }
}
