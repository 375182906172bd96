package com.bradaria.plugins.servicenow;

import com.dtolabs.bradaria.core.execution.ExecutionLogger;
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

import java.util.HashMap;
import java.util.Map;

@Plugin(service = "WorkflowStep", name = "Service-Now-Incident-View")
@PluginDescription(title = "ServiceNow / Incident / View", description = "View an incident on Service Now")
public class ViewIncidentWorkflowStep implements StepPlugin {
    public static String serviceName = "Service-Now-Incident-View";

    @PluginProperty(name = "url", title = "Server URL",
            description = "ServiceNow server URL", scope = PropertyScope.Project)
    private String url;

    @PluginProperty(name = "login", title = "login",
            description = "The account login name",
            scope = PropertyScope.Project)
    private String login;

    /**
     * Despite its title, this value is treated as a key storage path. The framework fallback reads
     * servicenow.password-key-storage-path, and the secret is resolved from key storage before the
     * API call.
     */
    @PluginProperty(name = "password", title = "password",
            description = "The account password",
            scope = PropertyScope.Project)
    private String password;

    @PluginProperty(name = "id", title = "Incident Number",
            description = "Incident number to be updated", required = true
    )
    private String id;

    /**
     * When true, the incident is written through ViewIncidentSerializar as flat string values with
     * empty ones dropped. Otherwise the full incident is written by the Gson instance that read
     * it.
     */
    @PluginProperty(name = "hideLinks", title = "Hide Links References",
            description = "Just show display name of references fields", required = false
    )
    private boolean hideLinks=false;


    @Override
    public void executeStep(PluginStepContext context, Map<String, Object> configuration) throws StepException {

        final ExecutionLogger logger = context.getExecutionContext().getExecutionLogger();

        //If we don't get the configuration try to get from framework properties
        if(ServiceNowUtils.isNotSet(url)){
            try {
                url = context.getFramework().getProperty("servicenow.url");
            } catch (PropertyLookupException ignored) {
            }
        }


        if(ServiceNowUtils.isNotSet(login)){
            try {
                login = context.getFramework().getProperty("servicenow.login");
            } catch (PropertyLookupException ignored) {
            }
        }


        if(ServiceNowUtils.isNotSet(password)){
            try {
                password = context.getFramework().getProperty("servicenow.password-key-storage-path");
            } catch (PropertyLookupException ignored) {
            }
        }


        // pass holds the resolved secret that the API connection uses.
        String pass = ServiceNowUtils.getPrivateKeyStorageData(password,context.getExecutionContext());

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Incident.class,new IncidentDeserializerJson());
        Gson gson = gsonBuilder.create();

        ViewIncidentManager incidentRequest = new ViewIncidentManager(url,login,password,this.id);
        incidentRequest.checkState();

        ServiceNowAPI service = ServiceNowUtils.getAPI(url,login,pass,gson,context.getLogger());
        Incident incident = incidentRequest.execute(service);

        Map<String,String> meta = new HashMap<>();
        // Marks the logged output as JSON so the log viewer can render it as structured data.
        meta.put("content-data-type","application/json");

        if(this.hideLinks){
            GsonBuilder gsonBuilderView = new GsonBuilder();
            gsonBuilderView.registerTypeAdapter(Incident.class,new ViewIncidentSerializar());
            Gson gsonView = gsonBuilderView.create();
            String json = gsonView.toJson(incident);
            logger.log(2,json,meta);
        }else {
            String json = gson.toJson(incident);
            logger.log(2, json, meta);
        }



    }
}
