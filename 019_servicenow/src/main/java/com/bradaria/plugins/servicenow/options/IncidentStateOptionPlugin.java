package com.bradaria.plugins.servicenow.options;

import com.dtolabs.bradaria.core.plugins.Plugin;
import com.dtolabs.bradaria.core.plugins.configuration.AcceptsServices;
import com.dtolabs.bradaria.core.plugins.configuration.Describable;
import com.dtolabs.bradaria.core.plugins.configuration.Description;
import com.dtolabs.bradaria.core.plugins.configuration.PropertyScope;
import com.dtolabs.bradaria.plugins.descriptions.PluginDescription;
import com.dtolabs.bradaria.plugins.option.OptionValue;
import com.dtolabs.bradaria.plugins.option.OptionValuesPlugin;
import com.dtolabs.bradaria.plugins.util.DescriptionBuilder;
import com.dtolabs.bradaria.plugins.util.PropertyBuilder;
import com.bradaria.plugins.servicenow.util.ServiceNowUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bradaria.app.spi.Services;

/**
 * Fills a job option with incident state names read from ServiceNow. It uses the project-scoped
 * URL, login and key storage password path.
 */
@Plugin(service="OptionValues", name= IncidentStateOptionPlugin.PROVIDER_NAME)
@PluginDescription(title = IncidentStateOptionPlugin.PROVIDER_TITLE, description = IncidentStateOptionPlugin.PROVIDER_DESCRIPTION)
public class IncidentStateOptionPlugin implements OptionValuesPlugin, Describable, AcceptsServices {
    public static final String PROVIDER_NAME = "servicenow-option-incident-states";
    public static final String PROVIDER_TITLE = "ServiceNow / Options / Incident States";
    public static final String PROVIDER_DESCRIPTION = "List Incident States";

    public static final String SERVICENOW_URL = "url";
    public static final String SERVICENOW_LOGIN = "login";
    /**
     * The property holds a key storage path, not the password itself.
     */
    public static final String SERVICENOW_PASSWORD_PATH = "password-key-storage-path";
    private Services services;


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
                .build();
    }


    /**
     * Returns null, not an empty list, when the authentication parameters fail validation. If the
     * state lookup returns null, the result is an empty list instead.
     */
    public List<OptionValue> getOptionValues(final Map config) {
        if (!ServiceNowUtils.validateAuthenticationParameters(config)) {
            return null;
        }
        // Relies on setServices having run first, because the injected services are passed on to
        // the lookup.
        List<String> states = ServiceNowUtils.getStates(config,services);
        List<OptionValue> options = new ArrayList<>();
        if (states!=null){
            for (String state : states) {
                    // Each state name is used as both the label and the submitted value.
                    StandardOptionValue option = new StandardOptionValue(state, state);
                    options.add(option);

            }

        }
        return options;
    }

    @Override
    public void setServices(Services services) {
        this.services = services;
    }

    /**
     * Plain label/value holder without equals or hashCode, so duplicate names stay as separate
     * entries.
     */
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
    }
}
