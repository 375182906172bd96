/*
 * Supplies the choices for a job option from the assignment groups of a ServiceNow instance, with
 * each group name used as both label and value. getDescription declares three optional,
 * project-scoped connection properties. getOptionValues copies whichever of them the option
 * configuration holds and lets ServiceNowUtils complete them with the plugin group passed to
 * setPluginGroup. It then hands the completed map, with the Services from setServices, to
 * ServiceNowUtils.getGroups. Both setters store state that getOptionValues reads, so they need to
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
 * Option values provider listing the ServiceNow assignment groups.
 * The connection properties (server url, login and password storage path)
 * are taken from the plugin configuration or from the plugin group.
 */
@Plugin(name = AssignmentGroupOptionPlugin.PROVIDER_NAME, service = "OptionValues")
@PluginDescription(title = AssignmentGroupOptionPlugin.PROVIDER_TITLE, description = AssignmentGroupOptionPlugin.PROVIDER_DESCRIPTION)
public class AssignmentGroupOptionPlugin implements OptionValuesPlugin, Describable, AcceptsServices, ConfiguredBy<ServiceNowPluginGroup> {
    /**
     * The annotation and getDescription both use this constant, so the registered name and the
     * described name cannot drift apart.
     */
    public static final String PROVIDER_NAME = "servicenow-option-assignment-group";
    public static final String PROVIDER_TITLE = "ServiceNow / Options / Assignment Group";
    public static final String PROVIDER_DESCRIPTION = "List Assignment Group";
    /**
     * These three keys name the properties declared in getDescription. They are also the map keys
     * that getOptionValues reads from config and passes on to ServiceNowUtils, so renaming one
     * changes what both sides look up.
     */
    public static final String SERVICENOW_URL = "url";
    public static final String SERVICENOW_LOGIN = "login";
    public static final String SERVICENOW_PASSWORD_PATH = "password-key-storage-path";

    /**
     * Package-private and null until setPluginGroup runs; it is passed as is to
     * resolveAuthenticationDynamicProperties.
     */
    ServiceNowPluginGroup pluginGroup;
    private Services services;

    /**
     * Every property is optional here because a value missing from the project configuration may
     * be supplied by the plugin group. getOptionValues checks that all three are set only after
     * that merge.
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
     * Returns null, not an empty list, when url, login or password path is still unset after the
     * merge. It returns an empty list when getGroups yields null or no groups. Example: a config
     * holding only a login goes on to the lookup only if the merge fills in url and password path.
     */
    public List<OptionValue> getOptionValues(Map config) {
        // Only keys with a non-null value are copied, converted with toString, so unset properties
        // stay absent keys instead of mapping to null. LinkedHashMap keeps the order url, login,
        // path.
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
        // Only authenticationParameters is used from here on: it is validated below and passed to
        // getGroups, while the raw authentication map is dropped.
        Map<String,String> authenticationParameters = ServiceNowUtils.resolveAuthenticationDynamicProperties(authentication, pluginGroup);
        if( ServiceNowUtils.isNotSet(authenticationParameters.get(SERVICENOW_URL)) || ServiceNowUtils.isNotSet(authenticationParameters.get(SERVICENOW_LOGIN))
                || ServiceNowUtils.isNotSet(authenticationParameters.get(SERVICENOW_PASSWORD_PATH))
        ){
            return null;
        }

        // The group lookup is fully delegated. Each returned string becomes one option, in the
        // order received.
        List<String> groups = ServiceNowUtils.getGroups(authenticationParameters, services);
        List<OptionValue> options = new ArrayList<>();
        if (groups != null) {
            for (String group : groups) {
                StandardOptionValue option = new StandardOptionValue(group, group);
                options.add(option);
            }
        }
        return options;
    }

    public void setServices(Services services) {
        this.services = services;
    }

    @Override
    public void setPluginGroup(ServiceNowPluginGroup pluginGroup) {
        this.pluginGroup = pluginGroup;
    }

    /**
     * Non-static inner class, so each instance keeps a reference to the enclosing plugin. Name and
     * value are set once in the constructor and have no setters.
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
