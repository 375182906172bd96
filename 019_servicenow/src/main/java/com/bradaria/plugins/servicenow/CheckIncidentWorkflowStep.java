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

/**
 * Besides running the check, this class supplies the state choices at design time and maps
 * framework properties onto its project properties.
 */
@Plugin(service = "WorkflowStep", name = "Service-Now-Incident-Check-State")
@PluginDescription(title = "ServiceNow / Incident / Check State", description = "Check the state of an incident on ServiceNow")
public class CheckIncidentWorkflowStep implements StepPlugin, DynamicProperties, DescriptionBuilder.Collaborator {

    public static String serviceName = "Service-Now-Incident-Check-State";

    @PluginProperty(name = "url", title = "Server URL", description = "ServiceNow server URL", scope = PropertyScope.Project)
    private String url;

    @PluginProperty(name = "login", title = "login", description = "The account login name", scope = PropertyScope.Project)
    private String login;

    @PluginProperty(name = "password-key-storage-path", title = "password", description = "The account password. Must be a keystorage path", scope = PropertyScope.Project)
    private String password;

    @PluginProperty(name = "number", title = "Number", description = "Number of the incident.", required = true)
    private String number;

    @PluginProperty(name = "state", title = "State", description = "State to be checked", required = true)
    @SelectValues(freeSelect = true, values = {}, dynamicValues = true )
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

        String pass = ServiceNowUtils.getPrivateKeyStorageData(password, context.getExecutionContext());

        // The resolved secret is passed on, not the storage path.
        RetrieveIncident retrieveIncident = new RetrieveIncident(url, login, pass, number, state );
        // Inputs are validated before the API client is built.
        retrieveIncident.checkState();
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Incident JSON is read through IncidentDeserializerJson instead of Gson's default field
        // mapping.
        gsonBuilder.registerTypeAdapter(Incident.class, new IncidentDeserializerJson());

        Gson gson=gsonBuilder.create();
        ServiceNowAPI service = ServiceNowUtils.getAPI(url, login, pass, gson, context.getLogger());

        retrieveIncident.execute(service);

    }

    /**
     * Returns option lists keyed by property name. The map is empty when credentials are missing,
     * so the state field then offers no choices.
     */
    @Override
    public Map<String, Object> dynamicProperties(Map<String, Object> projectAndFrameworkValues, Services services) {
        Map<String, Object> list = new LinkedHashMap<>();

        // The state list is not fetched until the authentication settings are present.
        if (!ServiceNowUtils.validateAuthenticationParameters(projectAndFrameworkValues)) {
            return list;
        }

        List<String> states = ServiceNowUtils.getStates(projectAndFrameworkValues, services);
        // A null result leaves the "state" key out, so only free text is possible.
        if (states != null) {
            list.put("state", states);
        }


        return list;
    }

    @Override
    public void buildWith(DescriptionBuilder builder) {
        // These framework keys are the same ones executeStep reads as fallbacks; change both
        // together.
        builder.frameworkMapping("servicenow.url", "url");
        builder.frameworkMapping("servicenow.login", "login");
        builder.frameworkMapping("servicenow.password-key-storage-path", "password-key-storage-path");
    }
}
