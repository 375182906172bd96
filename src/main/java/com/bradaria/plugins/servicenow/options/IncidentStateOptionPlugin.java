/*
 * Supplies job option choices from the incident states of a ServiceNow instance, with each state
 * string used as both label and value, in the order received. getDescription declares three
 * optional, project-scoped connection properties. getOptionValues copies whichever of them are set
 * in the option configuration and has ServiceNowUtils complete them with the plugin group given to
 * setPluginGroup. It then passes the completed map, with the Services from setServices, to
 * ServiceNowUtils.getStates. Both setters store state that getOptionValues uses, so they need to
 * run before it.
 */
package com.bradaria.plugins.servicenow.options;

import com.dtolabs.bradaria.core.plugins.Plugin;
import com.dtolabs.bradaria.core.plugins.configuration.AcceptsServices;
import com.dtolabs.bradaria.core.plugins.configuration.Describable;
import com.dtolabs.bradaria.core.plugins.configuration.Description;
import com.dtolabs.bradaria.core.plugins.configuration.PropertyScope;
import com.dtolabs.bradaria.plugins.config.ConfiguredBy;
import com.dtolabs.bradaria.plugins.descriptions.PluginDescription;
import com.dtolabs.bradaria.plugins.option.OptionValue;
import com.dtolabs.bradaria.plugins.option.OptionValuesPlugin;
import com.dtolabs.bradaria.plugins.util.DescriptionBuilder;
import com.dtolabs.bradaria.plugins.util.PropertyBuilder;
import com.bradaria.plugins.servicenow.ServiceNowPluginGroup;
import com.bradaria.plugins.servicenow.util.ServiceNowUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bradaria.app.spi.Services;

/**
 * Option values provider listing the ServiceNow incident states.
 * The connection properties (server url, login and password storage path)
 * are taken from the plugin configuration or from the plugin group.
 */
@Plugin(name = IncidentStateOptionPlugin.PROVIDER_NAME, service = "OptionValues")
@PluginDescription(title = IncidentStateOptionPlugin.PROVIDER_TITLE, description = IncidentStateOptionPlugin.PROVIDER_DESCRIPTION)
public class IncidentStateOptionPlugin implements OptionValuesPlugin, Describable, AcceptsServices, ConfiguredBy<ServiceNowPluginGroup> {
    /**
     * Provider identity as registered with Bradaria; changing PROVIDER_NAME breaks jobs that
     * reference it.
     */
    public static final String PROVIDER_NAME = "servicenow-option-incident-states";
    public static final String PROVIDER_TITLE = "ServiceNow / Options / Incident States";
    public static final String PROVIDER_DESCRIPTION = "List Incident States";
    /**
     * These keys are shared by getDescription, the config map read in getOptionValues and the
     * parameter map passed to getStates, so renaming one changes all three lookups.
     */
    public static final String SERVICENOW_URL = "url";
    public static final String SERVICENOW_LOGIN = "login";
    public static final String SERVICENOW_PASSWORD_PATH = "password-key-storage-path";
    /**
     * Null until setServices runs; it is passed only to getStates.
     */
    private Services services;
    /**
     * Package-private and null until setPluginGroup runs; it is used only in the merge step of
     * getOptionValues.
     */
    ServiceNowPluginGroup pluginGroup;

    /**
     * All three properties are optional here because the plugin group may supply them.
     * Completeness is checked in getOptionValues, after the merge.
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
                .build();
    }

    /**
     * Returns null when url, login or password path is still unset after the merge. It returns an
     * empty list when getStates returns null or nothing, and otherwise one option per state.
     */
    public List<OptionValue> getOptionValues(Map config) {
        Map<String, String> authentication = new LinkedHashMap<>();
        // Only non-null entries are copied, as strings via toString, so unset properties stay
        // absent keys that the merge step can fill.
        if(config.get(SERVICENOW_URL)!=null){
            authentication.put(SERVICENOW_URL, config.get(SERVICENOW_URL).toString());
        }
        if(config.get(SERVICENOW_LOGIN)!=null){
            authentication.put(SERVICENOW_LOGIN, config.get(SERVICENOW_LOGIN).toString());
        }
        if(config.get(SERVICENOW_PASSWORD_PATH)!=null){
            authentication.put(SERVICENOW_PASSWORD_PATH, config.get(SERVICENOW_PASSWORD_PATH).toString());
        }

        // From here on only authenticationParameters is used: it is both validated below and
        // handed to getStates.
        Map<String,String> authenticationParameters = ServiceNowUtils.resolveAuthenticationDynamicProperties(authentication, pluginGroup);
        if( ServiceNowUtils.isNotSet(authenticationParameters.get(SERVICENOW_URL)) || ServiceNowUtils.isNotSet(authenticationParameters.get(SERVICENOW_LOGIN))
                || ServiceNowUtils.isNotSet(authenticationParameters.get(SERVICENOW_PASSWORD_PATH))
        ){
            return null;
        }

        // Loading the states is delegated with the completed connection map and the injected
        // Services. The options keep the order of the returned list.
        List<String> states = ServiceNowUtils.getStates(authenticationParameters, services);
        List<OptionValue> options = new ArrayList<>();
        if (states != null) {
            for (String state : states) {
                StandardOptionValue option = new StandardOptionValue(state, state);
                options.add(option);
            }
        }
        return options;
    }

    public void setServices(Services services) {
        this.services=services;
    }

    @Override
    public void setPluginGroup(ServiceNowPluginGroup pluginGroup) {
        this.pluginGroup = pluginGroup;
    }

    /**
     * Non-static inner class whose fields are set once in the constructor and have no setters. It
     * does not override equals, so two options with the same state compare by identity.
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

    }
}
