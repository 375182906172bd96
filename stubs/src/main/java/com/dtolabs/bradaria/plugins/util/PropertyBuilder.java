/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.plugins.util;

import com.dtolabs.bradaria.core.plugins.configuration.Property;
import com.dtolabs.bradaria.core.plugins.configuration.PropertyScope;
import com.dtolabs.bradaria.core.plugins.configuration.PropertyValidator;
import com.dtolabs.bradaria.core.plugins.configuration.StringRenderingConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Builds one property of a plug-in's description. */
public class PropertyBuilder {
    private String name;
    private String title;
    private String description;
    /**
     * Defaults to String, so a property with no type call still builds as a string. The real
     * builder throws an IllegalStateException ("type is required") when no type is set.
     */
    private Property.Type type = Property.Type.String;
    private boolean required;
    private String defaultValue;
    private List<String> values;
    private boolean dynamicValues;
    /**
     * The labels kept here are never passed to the built property in this stub. The real builder
     * hands them to select-type properties as the labels of their values.
     */
    private Map<String, String> labels;
    private PropertyValidator validator;
    private PropertyScope scope;
    private final Map<String, Object> renderingOptions = new LinkedHashMap<>();

    public static PropertyBuilder builder() {
        return new PropertyBuilder();
    }

    private PropertyBuilder typed(Property.Type type, String name) {
        this.type = type;
        this.name = name;
        return this;
    }

    public PropertyBuilder string(String name) { return typed(Property.Type.String, name); }
    public PropertyBuilder booleanType(String name) { return typed(Property.Type.Boolean, name); }
    public PropertyBuilder integer(String name) { return typed(Property.Type.Integer, name); }
    public PropertyBuilder longType(String name) { return typed(Property.Type.Long, name); }
    public PropertyBuilder select(String name) { return typed(Property.Type.Select, name); }
    public PropertyBuilder freeSelect(String name) { return typed(Property.Type.FreeSelect, name); }
    public PropertyBuilder options(String name) { return typed(Property.Type.Options, name); }

    public PropertyBuilder name(String name) { this.name = name; return this; }
    public PropertyBuilder title(String title) { this.title = title; return this; }
    public PropertyBuilder description(String description) { this.description = description; return this; }
    public PropertyBuilder required(boolean required) { this.required = required; return this; }
    public PropertyBuilder defaultValue(String defaultValue) { this.defaultValue = defaultValue; return this; }
    public PropertyBuilder values(List<String> values) { this.values = new ArrayList<>(values); return this; }
    public PropertyBuilder values(String... values) { this.values = List.of(values); return this; }
    public PropertyBuilder labels(Map<String, String> labels) { this.labels = labels; return this; }
    public PropertyBuilder dynamicValues(boolean dynamicValues) { this.dynamicValues = dynamicValues; return this; }
    public PropertyBuilder validator(PropertyValidator validator) { this.validator = validator; return this; }
    public PropertyBuilder scope(PropertyScope scope) { this.scope = scope; return this; }

    public PropertyBuilder renderingOption(String key, Object value) {
        renderingOptions.put(key, value);
        return this;
    }

    public PropertyBuilder renderingOptions(Map<String, Object> options) {
        if (options != null) {
            renderingOptions.putAll(options);
        }
        return this;
    }

    public PropertyBuilder renderingAsTextarea() {
        return renderingOption(StringRenderingConstants.DISPLAY_TYPE_KEY, StringRenderingConstants.DisplayType.MULTI_LINE);
    }

    public PropertyBuilder renderingAsPassword() {
        return renderingOption(StringRenderingConstants.DISPLAY_TYPE_KEY, StringRenderingConstants.DisplayType.PASSWORD);
    }

    public Property build() {
        if (name == null) {
            throw new IllegalStateException("name is not set");
        }
        final String name = this.name, title = this.title, description = this.description, defaultValue = this.defaultValue;
        final Property.Type type = this.type;
        final boolean required = this.required, dynamicValues = this.dynamicValues;
        final List<String> values = this.values == null ? null : Collections.unmodifiableList(this.values);
        final PropertyValidator validator = this.validator;
        final PropertyScope scope = this.scope;
        final Map<String, Object> rendering = Collections.unmodifiableMap(new LinkedHashMap<>(renderingOptions));
        return new Property() {
            public String getName() { return name; }
            public String getTitle() { return title; }
            public String getDescription() { return description; }
            public Type getType() { return type; }
            public boolean isRequired() { return required; }
            public String getDefaultValue() { return defaultValue; }
            public List<String> getSelectValues() { return values; }
            public boolean isDynamicValues() { return dynamicValues; }
            public PropertyValidator getValidator() { return validator; }
            public PropertyScope getScope() { return scope; }
            public Map<String, Object> getRenderingOptions() { return rendering; }
            public String toString() { return "Property{" + name + ":" + type + "}"; }
        };
    }
}
