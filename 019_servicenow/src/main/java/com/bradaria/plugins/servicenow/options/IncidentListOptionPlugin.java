package com.bradaria.plugins.servicenow.options;

import com.dtolabs.bradaria.core.plugins.Plugin;
import com.dtolabs.bradaria.core.plugins.configuration.AcceptsServices;
import com.dtolabs.bradaria.core.plugins.configuration.Describable;
import com.dtolabs.bradaria.core.plugins.configuration.Description;
import com.dtolabs.bradaria.core.plugins.configuration.PropertyScope;
import com.dtolabs.bradaria.core.storage.keys.KeyStorageTree;
import com.dtolabs.bradaria.plugins.descriptions.PluginDescription;
import com.dtolabs.bradaria.plugins.option.OptionValue;
import com.dtolabs.bradaria.plugins.option.OptionValuesPlugin;
import com.dtolabs.bradaria.plugins.util.DescriptionBuilder;
import com.dtolabs.bradaria.plugins.util.PropertyBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bradaria.plugins.servicenow.api.Incident;
import com.bradaria.plugins.servicenow.api.IncidentDeserializerJson;
import com.bradaria.plugins.servicenow.api.IncidentsResult;
import com.bradaria.plugins.servicenow.api.ServiceNowAPI;
import com.bradaria.plugins.servicenow.util.ServiceNowUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bradaria.app.spi.Services;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

/**
 * Lists incident numbers fetched from ServiceNow. Each number serves as both the label and the
 * value.
 */
@Plugin(service="OptionValues", name= IncidentListOptionPlugin.PROVIDER_NAME)
@PluginDescription(title = IncidentListOptionPlugin.PROVIDER_TITLE, description = IncidentListOptionPlugin.PROVIDER_DESCRIPTION)
public class IncidentListOptionPlugin implements OptionValuesPlugin, Describable, AcceptsServices {
    static Logger logger = LoggerFactory.getLogger(IncidentListOptionPlugin.class);
    public static final String PROVIDER_NAME = "servicenow-option-incidents";
    public static final String PROVIDER_TITLE = "ServiceNow / Options / Incident List";
    public static final String PROVIDER_DESCRIPTION = "List Incidents";
    private Services services;
    public static final String SERVICENOW_URL = "url";
    public static final String SERVICENOW_LOGIN = "login";
    public static final String SERVICENOW_PASSWORD_PATH = "password-key-storage-path";
    /**
     * Optional cap on how many incidents are requested. It is sent to the server as sysparm_limit.
     */
    public static final String SERVICENOW_NUMBER_RESULTS = "incident-numbers";

    @Override
    public void setServices(Services services) {
        this.services = services;
    }

    public Description getDescription() {
        return DescriptionBuilder.builder()
                .name(PROVIDER_NAME).title(PROVIDER_TITLE).description(PROVIDER_DESCRIPTION)
                .property(PropertyBuilder.builder().string(SERVICENOW_URL)
                        .title("Server URL")
                        .description("ServiceNow server URL")
                        .required(true)
                        .scope(PropertyScope.Project)
                        .build())
                .property(PropertyBuilder.builder().string(SERVICENOW_LOGIN)
                        .title("Login")
                        .description("The account login name")
                        .required(true)
                        .scope(PropertyScope.Project)
                        .build())
                .property(PropertyBuilder.builder().string(SERVICENOW_PASSWORD_PATH)
                        .title("password path")
                        .description("The account password. Must be a keystorage path")
                        .required(true)
                        .scope(PropertyScope.Project)
                        .build())
                .property(PropertyBuilder.builder().string(SERVICENOW_NUMBER_RESULTS)
                        .title("Limit incident result")
                        .description("Limit the result to show most recent incident")
                        .required(false)
                        .defaultValue("20")
                        .scope(PropertyScope.Project)
                        .build())
                .build();
    }


    /**
     * Returns null when authentication validation fails or the server replies with an error body.
     * Any other failure is logged, and the options collected so far are returned unsorted.
     */
    public List<OptionValue> getOptionValues(final Map config) {
        if (!ServiceNowUtils.validateAuthenticationParameters(config)) {
            return null;
        }
        List<OptionValue> options = new ArrayList<>();
        String url = (String) config.get(SERVICENOW_URL);
        String login = (String) config.get(SERVICENOW_LOGIN);
        String passwordPath = (String) config.get(SERVICENOW_PASSWORD_PATH);
        // Requires setServices to have run first. Otherwise services is null and this line throws
        // outside the try blocks.
        KeyStorageTree keyStorage = services.getService(KeyStorageTree.class);
        String limitResultsStr = (String) config.get(SERVICENOW_NUMBER_RESULTS);

        Integer limit;
        // The default of 20 applies when the setting is missing or not an integer. A missing value
        // makes parseInt throw, which is logged as an error. Zero or negative numbers are passed
        // through unchanged.
        limit = 20;
        try {
            limit = Integer.parseInt(limitResultsStr);

        }catch (Exception e){
            logger.error(e.getMessage());
        }


        String password = ServiceNowUtils.getPrivateKeyStorageData(passwordPath, keyStorage);

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Incident is read through a custom deserializer, so this Gson instance must be the one
        // handed to the API client.
        gsonBuilder.registerTypeAdapter(Incident.class, new IncidentDeserializerJson());
        Gson gson = gsonBuilder.create();

        Map<String, String> queryMap = new HashMap<String, String>();
        // Asks the server for display values rather than stored values, and keeps reference links
        // in the response.
        queryMap.put("sysparm_display_value", "true");
        queryMap.put("sysparm_exclude_reference_link", "false");
        queryMap.put("sysparm_limit", limit.toString());
        try {
            ServiceNowAPI service = ServiceNowUtils.getAPI(url, login, password, gson, logger);
            Response<IncidentsResult> response = service.getIncidents(queryMap).execute();
            // Retrofit sets an error body only for a non-success HTTP status. In that case the
            // caller receives null rather than an empty list.
            if (null != response.errorBody()) {
                return null;
            }
            IncidentsResult incidents = response.body();
            // A successful response without a body or result list throws here. The catch below
            // then leaves the options empty.
            for (Incident incident : incidents.getResult()) {
                StandardOptionValue option = new StandardOptionValue(incident.getNumber(), incident.getNumber());
                options.add(option);
            }

            // Sorts descending by comparing the number strings character by character, not as
            // numbers. For example, "9" is placed before "10".
            options.sort(Comparator.comparing(OptionValue::getName).reversed());

        }catch (Exception e){
            logger.error(e.getMessage());
        }
        return options;
    }


    class StandardOptionValue implements OptionValue {
        private String  name;

        StandardOptionValue(final String name, final String value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public String getName() {
            return name;
        }

        private String value;

        @Override
        public String getValue() {
            return value;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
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
