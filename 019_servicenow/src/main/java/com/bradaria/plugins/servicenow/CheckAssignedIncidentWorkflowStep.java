package com.bradaria.plugins.servicenow;

import com.dtolabs.bradaria.core.execution.workflow.steps.StepException;
import com.dtolabs.bradaria.core.plugins.Plugin;
import com.dtolabs.bradaria.core.plugins.configuration.PropertyScope;
import com.dtolabs.bradaria.core.utils.PropertyLookupException;
import com.dtolabs.bradaria.plugins.descriptions.PluginDescription;
import com.dtolabs.bradaria.plugins.descriptions.PluginProperty;
import com.dtolabs.bradaria.plugins.step.PluginStepContext;
import com.dtolabs.bradaria.plugins.step.StepPlugin;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bradaria.plugins.servicenow.api.Incident;
import com.bradaria.plugins.servicenow.api.IncidentDeserializerJson;
import com.bradaria.plugins.servicenow.api.ServiceNowAPI;
import com.bradaria.plugins.servicenow.util.ServiceNowUtils;

import java.util.Map;

/**
 * Workflow step that checks the incidents raised by one caller, optionally narrowed to one state.
 */
@Plugin(service = "WorkflowStep", name = "Service-Now-Incident-Check-Assigned")
@PluginDescription(title = "ServiceNow / Incident / Check Assigned", description = "Checks a Service Now assigned Incident")
public class CheckAssignedIncidentWorkflowStep implements StepPlugin {

    public static String serviceName = "Service-Now-Incident-Check-Assigned";

    @PluginProperty(name = "url", title = "Server URL", description = "ServiceNow server URL", scope = PropertyScope.Project)
    private String url;

    @PluginProperty(name = "login", title = "login", description = "The account login name", scope = PropertyScope.Project)
    private String login;

    @PluginProperty(name = "password-key-storage-path", title = "password", description = "The account password. Must be a keystorage path", scope = PropertyScope.Project)
    private String password;

    @PluginProperty(name = "caller", title = "Caller name", description = "Caller username to search.", required = true)
    private String caller;


    @PluginProperty(name = "state", title = "State", description = "(Optional) State to be checked", required = false)
    private String state;

    @Override
    public void executeStep(final PluginStepContext context, final Map<String, Object> configuration) throws StepException {
        // Blank project values fall back to framework properties. A failed lookup is ignored and
        // leaves the field unset. The fallback value is stored in the field itself.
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

        // The password property holds a key storage path, not the secret. It is resolved here,
        // before any validation, so this lookup runs even when the path is still unset.
        String pass = ServiceNowUtils.getPrivateKeyStorageData(password, context.getExecutionContext());

        RetrieveIncidents retrieveIncidents = new RetrieveIncidents(url, login, pass, caller, state );

        // Validation runs before the API client is built, so missing settings fail before any
        // connection setup.
        retrieveIncidents.checkState();

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Incident JSON is read through IncidentDeserializerJson instead of Gson's default field
        // mapping.
        gsonBuilder.registerTypeAdapter(Incident.class, new IncidentDeserializerJson());

        Gson gson=gsonBuilder.create();

        ServiceNowAPI service = ServiceNowUtils.getAPI(url, login, pass, gson, context.getLogger());

        retrieveIncidents.execute(service);

    }
}
