/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.plugins.util;

import com.dtolabs.bradaria.core.plugins.configuration.Description;
import com.dtolabs.bradaria.core.plugins.configuration.Property;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Builds a plug-in's description: its name, title, properties and property mappings. */
public class DescriptionBuilder {
    private String name;
    private String title;
    private String description;
    private final List<Property> properties = new ArrayList<>();
    private final Map<String, String> mapping = new LinkedHashMap<>();
    private final Map<String, String> frameworkMapping = new LinkedHashMap<>();
    private final Map<String, String> metadata = new LinkedHashMap<>();

    /** A plug-in that adds to the description built from its annotations. */
    public interface Collaborator {
        void buildWith(DescriptionBuilder builder);
    }

    public static DescriptionBuilder builder() {
        return new DescriptionBuilder();
    }

    public DescriptionBuilder name(String name) { this.name = name; return this; }
    public DescriptionBuilder title(String title) { this.title = title; return this; }
    public DescriptionBuilder description(String description) { this.description = description; return this; }

    public DescriptionBuilder property(Property property) {
        properties.removeIf(p -> p.getName().equals(property.getName()));
        properties.add(property);
        return this;
    }

    public DescriptionBuilder property(PropertyBuilder builder) {
        return property(builder.build());
    }

    /** Maps a property to the project property that supplies it. */
    public DescriptionBuilder mapping(String key, String projectProperty) {
        mapping.put(key, projectProperty);
        return this;
    }

    /** Maps a property to the framework property that supplies it. */
    public DescriptionBuilder frameworkMapping(String key, String frameworkProperty) {
        frameworkMapping.put(key, frameworkProperty);
        return this;
    }

    /** Names the plug-in group whose configuration this plug-in shares. */
    public DescriptionBuilder pluginGroup(Class<?> group) {
        metadata.put("pluginGroup", group.getName());
        return this;
    }

    public DescriptionBuilder metadata(String key, String value) {
        metadata.put(key, value);
        return this;
    }

    public Description build() {
        if (name == null) {
            throw new IllegalStateException("name is not set");
        }
        final String name = this.name, title = this.title, description = this.description;
        final List<Property> props = Collections.unmodifiableList(new ArrayList<>(properties));
        final Map<String, String> map = Collections.unmodifiableMap(new LinkedHashMap<>(mapping));
        final Map<String, String> fwk = Collections.unmodifiableMap(new LinkedHashMap<>(frameworkMapping));
        final Map<String, String> meta = Collections.unmodifiableMap(new LinkedHashMap<>(metadata));
        return new Description() {
            public String getName() { return name; }
            public String getTitle() { return title; }
            public String getDescription() { return description; }
            public List<Property> getProperties() { return props; }
            public Map<String, String> getPropertiesMapping() { return map; }
            public Map<String, String> getFwkPropertiesMapping() { return fwk; }
            public Map<String, String> getMetadata() { return meta; }
        };
    }
}
