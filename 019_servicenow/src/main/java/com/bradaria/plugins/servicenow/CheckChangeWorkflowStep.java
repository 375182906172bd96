package com.bradaria.plugins.servicenow;

import com.dtolabs.bradaria.core.execution.workflow.steps.StepException;
import com.dtolabs.bradaria.core.plugins.Plugin;
import com.dtolabs.bradaria.core.plugins.configuration.PropertyScope;
import com.dtolabs.bradaria.core.utils.PropertyLookupException;
import com.dtolabs.bradaria.plugins.descriptions.PluginDescription;
import com.dtolabs.bradaria.plugins.descriptions.PluginProperty;
import com.dtolabs.bradaria.plugins.step.PluginStepContext;
import com.dtolabs.bradaria.plugins.step.StepPlugin;
import com.bradaria.plugins.servicenow.api.ServiceNowAPI;
import com.bradaria.plugins.servicenow.util.ServiceNowUtils;

import java.util.Map;

/**
 * Workflow step that checks the state of a change request. The change number and the expected
 * state are both required.
 */
@Plugin(service = "WorkflowStep", name = "Service-Now-Change-Check-State")
@PluginDescription(title = "ServiceNow / Change / Check State", description = "Check the state of a change request on ServiceNow")
public class CheckChangeWorkflowStep implements StepPlugin {

    public static String serviceName = "Service-Now-Change-Check-State";

    @PluginProperty(name = "url", title = "Server URL", description = "ServiceNow server URL", scope = PropertyScope.Project)
    private String url;

    @PluginProperty(name = "login", title = "login", description = "The account login name", scope = PropertyScope.Project)
    private String login;

    @PluginProperty(name = "password-key-storage-path", title = "password", description = "The account password. Must be a keystorage path", scope = PropertyScope.Project)
    private String password;

    @PluginProperty(name = "number", title = "Number", description = "Number of the change.", required = true)
    private String number;


    @PluginProperty(name = "state", title = "State", description = "State to be checked", required = true)
    private String state;

    @Override
    public void executeStep(final PluginStepContext context, final Map<String, Object> configuration) throws StepException {
        // Blank project values fall back to framework properties. A failed lookup is ignored and
        // leaves the field unset.
        if(ServiceNowUtils.isNotSet(url)){
            try {
                url = context.getFramework().getProperty("servicenow.url");
            } catch (PropertyLookupException e) { }
        }

        if(ServiceNowUtils.isNotSet(login)){
            try {
                login = context.getFramework().getProperty("servicenow.login");
            } catch (PropertyLookupException e) { }
        }

        if(ServiceNowUtils.isNotSet(password)){
            try {
                password = context.getFramework().getProperty("servicenow.password-key-storage-path");
            } catch (PropertyLookupException e) { }
        }

        // Resolves the key storage path into the secret used for the calls.
        String pass = ServiceNowUtils.getPrivateKeyStorageData(password, context.getExecutionContext());

        RetrieveChange retrieveChange = new RetrieveChange(url, login, pass, number, state );

        // Inputs are validated before the API client is created.
        retrieveChange.checkState();

        // Unlike the incident steps, this uses the getAPI overload without a custom Gson.
        ServiceNowAPI service = ServiceNowUtils.getAPI(url, login, pass, context.getLogger());


        retrieveChange.execute(service);

    }
}
