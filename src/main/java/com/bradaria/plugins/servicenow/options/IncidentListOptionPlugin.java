/*
 * Supplies job option choices from the incident numbers of a ServiceNow instance. The server picks
 * the newest incidents by creation time, and the client then reorders them by number in reverse.
 * getOptionValues merges the configured connection properties with the plugin group from
 * setPluginGroup and reads the password from key storage, which it gets through the Services from
 * setServices. It then builds a Gson that uses IncidentDeserializerJson for Incident and calls the
 * incidents endpoint of ServiceNowAPI with a query map. The result count comes from the
 * incident-numbers property and falls back to 20. Failures during the call are logged and yield
 * whatever options were built so far.
 */
package com.bradaria.plugins.servicenow.options;

import com.dtolabs.bradaria.core.plugins.Plugin;
import com.dtolabs.bradaria.core.plugins.configuration.AcceptsServices;
import com.dtolabs.bradaria.core.plugins.configuration.Describable;
import com.dtolabs.bradaria.core.plugins.configuration.Description;
import com.dtolabs.bradaria.core.plugins.configuration.PropertyScope;
import com.dtolabs.bradaria.core.storage.keys.KeyStorageTree;
import com.dtolabs.bradaria.plugins.config.ConfiguredBy;
import com.dtolabs.bradaria.plugins.descriptions.PluginDescription;
import com.dtolabs.bradaria.plugins.option.OptionValue;
import com.dtolabs.bradaria.plugins.option.OptionValuesPlugin;
import com.dtolabs.bradaria.plugins.util.DescriptionBuilder;
import com.dtolabs.bradaria.plugins.util.PropertyBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bradaria.plugins.servicenow.ServiceNowPluginGroup;
import com.bradaria.plugins.servicenow.api.Incident;
import com.bradaria.plugins.servicenow.api.IncidentDeserializerJson;
import com.bradaria.plugins.servicenow.api.IncidentsResult;
import com.bradaria.plugins.servicenow.api.ServiceNowAPI;
import com.bradaria.plugins.servicenow.util.ServiceNowUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bradaria.app.spi.Services;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

/**
 * Option values provider listing ServiceNow incident numbers, sorted in
 * descending order and limited to a configurable number of results.
 * The connection properties (server url, login and password storage path)
 * are taken from the plugin configuration or from the plugin group.
 */
@Plugin(name = IncidentListOptionPlugin.PROVIDER_NAME, service = "OptionValues")
@PluginDescription(title = IncidentListOptionPlugin.PROVIDER_TITLE, description = IncidentListOptionPlugin.PROVIDER_DESCRIPTION)
public class IncidentListOptionPlugin implements OptionValuesPlugin, Describable, AcceptsServices, ConfiguredBy<ServiceNowPluginGroup> {
    /**
     * Static and shared by all instances. It logs limit-parse and call failures in getOptionValues
     * and is also handed to ServiceNowUtils.getAPI.
     */
    static Logger logger = LoggerFactory.getLogger(IncidentListOptionPlugin.class);
    public static final String PROVIDER_NAME = "servicenow-option-incidents";
    public static final String PROVIDER_TITLE = "ServiceNow / Options / Incident List";
    public static final String PROVIDER_DESCRIPTION = "List Incidents";
    private Services services;
    public static final String SERVICENOW_URL = "url";
    public static final String SERVICENOW_LOGIN = "login";
    public static final String SERVICENOW_PASSWORD_PATH = "password-key-storage-path";
    /**
     * Key of the result-limit property. It is declared with default "20" and parsed in
     * getOptionValues, which uses the same 20 as its fallback.
     */
    public static final String SERVICENOW_NUMBER_RESULTS = "incident-numbers";

    /**
     * Package-private and null until setPluginGroup runs; it is used only to merge the connection
     * properties.
     */
    ServiceNowPluginGroup pluginGroup;
    public void setServices(Services services) {
        this.services=services;
    }

    /**
     * Declares the same three optional connection properties, so the plugin group can supply any
     * of them. It adds the limit property, whose default of 20 matches the fallback in
     * getOptionValues.
     */
    public Description getDescription() {
        return DescriptionBuilder.builder()
                .name(PROVIDER_NAME)
                .title(PROVIDER_TITLE)
                .pluginGroup(ServiceNowPluginGroup.class)
                .description(PROVIDER_DESCRIPTION)
                .property(
                        PropertyBuilder.builder()
                                .string(SERVICENOW_URL)
                                .title("Server URL")
                                .description("ServiceNow server URL")
                                .required(false)
                                .scope(PropertyScope.Project)
                                .build()
                )
                .property(
                        PropertyBuilder.builder()
                                .string(SERVICENOW_LOGIN)
                                .title("Login")
                                .description("The account login name")
                                .required(false)
                                .scope(PropertyScope.Project)
                                .build()
                )
                .property(
                        PropertyBuilder.builder()
                                .string(SERVICENOW_PASSWORD_PATH)
                                .title("password path")
                                .description("The account password. Must be a keystorage path")
                                .required(false)
                                .scope(PropertyScope.Project)
                                .build()
                )
                .property(
                        PropertyBuilder.builder()
                                .string(SERVICENOW_NUMBER_RESULTS)
                                .title("Limit incident result")
                                .description("Limit the result to show most recent incident")
                                .required(false)
                                .defaultValue("20")
                                .scope(PropertyScope.Project)
                                .build()
                )
                .build();
    }

    /**
     * Has three outcomes. It returns null when a connection property is unset after the merge, and
     * also when the server answers with an error body. Otherwise it returns a list of
     * incident-number options. Example: a limit of "5" and a successful call returning five
     * incidents gives five options, sorted by number in reverse.
     */
    public List<OptionValue> getOptionValues(Map config) {
        Map<String, String> authentication = new LinkedHashMap<>();
        if(config.get(SERVICENOW_URL)!=null){
            authentication.put(SERVICENOW_URL, config.get(SERVICENOW_URL).toString());
        }
        if(config.get(SERVICENOW_LOGIN)!=null){
            authentication.put(SERVICENOW_LOGIN, config.get(SERVICENOW_LOGIN).toString());
        }
        if(config.get(SERVICENOW_PASSWORD_PATH)!=null){
            authentication.put(SERVICENOW_PASSWORD_PATH, config.get(SERVICENOW_PASSWORD_PATH).toString());
        }
        // Only url, login and password path go through the merge. The limit is read straight from
        // config, so the plugin group never supplies it.
        Map<String,String> authenticationParameters = ServiceNowUtils.resolveAuthenticationDynamicProperties(authentication, pluginGroup);
        if( ServiceNowUtils.isNotSet(authenticationParameters.get(SERVICENOW_URL)) || ServiceNowUtils.isNotSet(authenticationParameters.get(SERVICENOW_LOGIN))
                || ServiceNowUtils.isNotSet(authenticationParameters.get(SERVICENOW_PASSWORD_PATH))
        ){
            return null;
        }

        List<OptionValue> options = new ArrayList<>();
        String url = authenticationParameters.get(SERVICENOW_URL);
        String login = authenticationParameters.get(SERVICENOW_LOGIN);
        String passwordPath = authenticationParameters.get(SERVICENOW_PASSWORD_PATH);
        // Key storage is needed only to turn the password path into the password, in the
        // getPrivateKeyStorageData call below.
        KeyStorageTree keyStorage = services.getService(KeyStorageTree.class);
        // The value is cast to String, so config must hold the limit as a string.
        String limitResultsStr = (String) config.get(SERVICENOW_NUMBER_RESULTS);
        // This is the fallback when the value is missing or not an integer. parseInt(null) or
        // parseInt("ten") throws NumberFormatException, which is logged and leaves 20. Values such
        // as "0" or "-3" parse and are sent as they are.
        Integer limit = 20;
        try{
            limit = Integer.parseInt(limitResultsStr);
        }catch (Exception ex){
            logger.error(ex.getMessage());
        }

        // This runs outside the try below, so a failure reading the key reaches the caller instead
        // of being logged.
        String password = ServiceNowUtils.getPrivateKeyStorageData(passwordPath, keyStorage);

        // The registered adapter decides how each incident JSON object maps to Incident. The
        // resulting gson is passed to getAPI, which builds the client with it.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Incident.class, new IncidentDeserializerJson());
        Gson gson = gsonBuilder.create();
        Map<String, String> queryMap = new HashMap<>();
        // In the ServiceNow Table API, sysparm_display_value=true asks for display values instead
        // of raw field values. sysparm_exclude_reference_link=false keeps reference links in the
        // response.
        queryMap.put("sysparm_display_value", "true");
        queryMap.put("sysparm_exclude_reference_link", "false");
        // The server orders the newest first and then applies the cap, so "5" gives the five most
        // recent incidents, which are ordered by number below.
        queryMap.put("sysparm_query", "ORDERBYDESCsys_created_on");
        // Sent as text, so the default limit becomes "20".
        queryMap.put("sysparm_limit", limit.toString());
        try {
            ServiceNowAPI service = ServiceNowUtils.getAPI(url, login,password,gson, logger);

            Response<IncidentsResult> response = service.getIncidents(queryMap).execute();
            // Any non-null error body ends the method with null, the same result as missing
            // connection properties.
            if(response.errorBody()!=null){
                return null;
            }
            IncidentsResult incidents = response.body();
            // Each incident gives one option whose label and value are both its number.
            for (Incident incident : incidents.getResult()) {
                StandardOptionValue option = new StandardOptionValue(incident.getNumber(), incident.getNumber());
                options.add(option);
            }
            // The sort is reverse lexicographic on the string, not numeric. "INC0010" comes before
            // "INC0009", but "INC99" comes before "INC100" because '9' is greater than '1'. The
            // sort runs only if the loop finishes, so an exception mid-loop leaves a partial,
            // unsorted list.
            options.sort(Comparator.comparing(OptionValue::getName).reversed());
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
        return options;
    }

    @Override
    public void setPluginGroup(ServiceNowPluginGroup pluginGroup) {
        this.pluginGroup = pluginGroup;
    }

    /**
     * Gives value equality on name and value, so two options for the same incident number compare
     * equal and hash alike.
     */
    class StandardOptionValue implements OptionValue {
        private String name;
        private String value;

        StandardOptionValue(String name, String value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getValue() {
            return value;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // The getClass comparison means only another StandardOptionValue of this plugin can be
            // equal. Another OptionValue type with the same fields cannot.
            if (o == null || getClass() != o.getClass()) return false;

            StandardOptionValue that = (StandardOptionValue) o;
            return Objects.equals(name, that.name) &&
                    Objects.equals(value, that.value);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, value);
        }
    }
}
