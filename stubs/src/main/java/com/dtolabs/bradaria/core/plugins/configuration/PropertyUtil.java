/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.plugins.configuration;

import com.dtolabs.bradaria.plugins.util.PropertyBuilder;

import java.util.List;
import java.util.Map;

/** Short forms of PropertyBuilder for the common property types. */
public class PropertyUtil {

    public static Property string(String name, String title, String description, boolean required,
                                  String defaultValue, PropertyValidator validator, PropertyScope scope,
                                  Map<String, Object> renderingOptions) {
        return PropertyBuilder.builder().string(name).title(title).description(description).required(required)
                .defaultValue(defaultValue).validator(validator).scope(scope).renderingOptions(renderingOptions).build();
    }

    public static Property freeSelect(String name, String title, String description, boolean required,
                                      String defaultValue, List<String> values, PropertyValidator validator,
                                      PropertyScope scope, Map<String, Object> renderingOptions) {
        PropertyBuilder builder = PropertyBuilder.builder().freeSelect(name).title(title).description(description)
                .required(required).defaultValue(defaultValue).validator(validator).scope(scope)
                .renderingOptions(renderingOptions);
        if (values != null) {
            builder.values(values);
        }
        return builder.build();
    }

    public static Property bool(String name, String title, String description, boolean required,
                                String defaultValue, PropertyScope scope) {
        return PropertyBuilder.builder().booleanType(name).title(title).description(description).required(required)
                .defaultValue(defaultValue).scope(scope).build();
    }
}
