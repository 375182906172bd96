/*
 * Supplies the priority choices for an option list in the same way as the impact plugin.
 * getDescription gives the framework this provider's name, title and description, and
 * getOptionValues turns each entry of the fixed priority map in ServiceNowUtils into one option.
 * The map's value becomes the name and the map's key becomes the value.
 */
package com.bradaria.plugins.servicenow.options;

import com.dtolabs.bradaria.core.plugins.Plugin;
import com.dtolabs.bradaria.core.plugins.configuration.Describable;
import com.dtolabs.bradaria.core.plugins.configuration.Description;
import com.dtolabs.bradaria.plugins.descriptions.PluginDescription;
import com.dtolabs.bradaria.plugins.option.OptionValue;
import com.dtolabs.bradaria.plugins.option.OptionValuesPlugin;
import com.dtolabs.bradaria.plugins.util.DescriptionBuilder;
import com.bradaria.plugins.servicenow.util.ServiceNowUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Plugin(service="OptionValues", name= PriorityGroupOptionPlugin.PROVIDER_NAME)
@PluginDescription(title = PriorityGroupOptionPlugin.PROVIDER_TITLE, description = PriorityGroupOptionPlugin.PROVIDER_DESCRIPTION)
public class PriorityGroupOptionPlugin implements OptionValuesPlugin, Describable {
    public static final String PROVIDER_NAME = "servicenow-option-priority";
    public static final String PROVIDER_TITLE = "ServiceNow / Options / Priority List";
    public static final String PROVIDER_DESCRIPTION = "Priority List";

    public Description getDescription() {
        return DescriptionBuilder.builder()
                .name(PROVIDER_NAME).title(PROVIDER_TITLE).description(PROVIDER_DESCRIPTION)
                .build();
    }


    public List<OptionValue> getOptionValues(final Map config) {
        // Only this static map decides the options, and they come out in its key-set iteration
        // order; each call returns a freshly built list.
        Map<String,String> lists = ServiceNowUtils.PROJECT_SELECT_PRIORITY_LIST_DEFAULT;

        List<OptionValue> options = new ArrayList<>();
        for (String key : lists.keySet()) {
            String value = lists.get(key);
                // Arguments are passed as (value, key) into a (name, value) constructor, so an
                // entry "k" → "v" becomes name "v", value "k".
                StandardOptionValue option = new StandardOptionValue(value, key);
                options.add(option);
        }

        return options;
    }



    /**
     * Name/value pair returned to the framework; the constructor sets both fields, and nothing
     * changes them later.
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
