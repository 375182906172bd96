package com.bradaria.plugins.servicenow;

import com.dtolabs.bradaria.core.execution.workflow.steps.StepException;
import com.dtolabs.bradaria.core.plugins.Plugin;
import com.dtolabs.bradaria.core.plugins.configuration.DynamicProperties;
import com.dtolabs.bradaria.core.plugins.configuration.PropertyScope;
import com.dtolabs.bradaria.core.utils.PropertyLookupException;
import com.dtolabs.bradaria.plugins.descriptions.PluginDescription;
import com.dtolabs.bradaria.plugins.descriptions.PluginProperty;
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

@Plugin(service = "WorkflowStep", name = "Service-Now-Incident-Change-State")
@PluginDescription(title = "ServiceNow / Incident / Update State", description = "Change the state of an incident on ServiceNow")
public class UpdateIncidentWorkflowStep implements StepPlugin, DynamicProperties,DescriptionBuilder.Collaborator {
    public static String serviceName = "Service-Now-Incident-Change-State";

    @PluginProperty(name = "url", title = "Server URL",
            description = "ServiceNow server URL", scope = PropertyScope.Project)
    private String url;

    @PluginProperty(name = "login", title = "login",
            description = "The account login name",
            scope = PropertyScope.Project)
    private String login;

    /**
     * This holds a key storage path, not the password itself. The secret is read from key storage
     * at execution time.
     */
    @PluginProperty(name = "password-key-storage-path", title = "password",
            description = "The account password. Must be a keystorage path",
            scope = PropertyScope.Project)
    private String password;

    @PluginProperty(name = "number", title = "Number",
            description = "Number of the incident.", required = true
    )
    private String number;



    /**
     * dynamicProperties fills the choices from the server's states. freeSelect still allows a
     * typed label, which UpdateIncident matches without regard to case.
     */
    @SelectValues(freeSelect = true,dynamicValues = true, values = {})
    @PluginProperty(name = "state", title = "New State",
            description = "New state to be used", required = true
    )
    private String newState;



    @Override
    public void executeStep(PluginStepContext context, Map<String, Object> configuration) throws StepException {

        // Values configured on the step or project win. Framework properties only fill settings
        // left unset. A missing framework property leaves the field as it was, so checkState
        // reports it later.
        if (ServiceNowUtils.isNotSet(url)) {
            try {
                url = context.getFramework().getProperty("servicenow.url");
            } catch (PropertyLookupException ignored) {
            }
        }

        if (ServiceNowUtils.isNotSet(login)) {
            try {
                login = context.getFramework().getProperty("servicenow.login");
            } catch (PropertyLookupException ignored) {
            }
        }

        if (ServiceNowUtils.isNotSet(password)) {
            try {
                password = context.getFramework().getProperty("servicenow.password-key-storage-path");
            } catch (PropertyLookupException ignored) {
            }
        }

        // The secret is resolved before validation, so UpdateIncident receives the password itself
        // and checkState tests that resolved value.
        String pass = ServiceNowUtils.getPrivateKeyStorageData(password, context.getExecutionContext());


        UpdateIncident updateIncident = new UpdateIncident(url, login, pass,number,newState);
        updateIncident.checkState();

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Incidents in responses are read through IncidentDeserializerJson.
        gsonBuilder.registerTypeAdapter(Incident.class, new IncidentDeserializerJson());

        Gson gson = gsonBuilder.create();

        ServiceNowAPI service = ServiceNowUtils.getAPI(url,login,pass,gson, context.getLogger());

        // The returned result is not used; the step succeeds by not throwing.
        updateIncident.execute(service);

    }

    @Override
    public Map<String, Object> dynamicProperties(Map<String, Object> projectAndFrameworkValues, Services services) {

        Map<String, Object> list =  new LinkedHashMap<>();

        // Without usable authentication values no server call is made, and the state property gets
        // no list of choices.
        if(!ServiceNowUtils.validateAuthenticationParameters(projectAndFrameworkValues)){
            return list;
        }

        List<String> states = ServiceNowUtils.getStates(projectAndFrameworkValues,services);

        if(states!=null) {
            list.put("state", states);
        }

        return list;
    }

    @Override
    public void buildWith(DescriptionBuilder builder) {

        // These mappings let the servicenow.* framework properties supply values for the matching
        // plugin properties.
        builder.frameworkMapping("servicenow.url", "url");
        builder.frameworkMapping("servicenow.login", "login");
        builder.frameworkMapping("servicenow.password-key-storage-path", "password-key-storage-path");



    }
}
