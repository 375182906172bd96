/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.plugins.configuration;

import java.util.List;
import java.util.Map;

public interface Property {
    enum Type { String, Boolean, Integer, Long, Select, FreeSelect, Options }

    String getName();
    String getTitle();
    String getDescription();
    Type getType();
    boolean isRequired();
    String getDefaultValue();
    List<String> getSelectValues();
    boolean isDynamicValues();
    PropertyValidator getValidator();
    PropertyScope getScope();
    Map<String, Object> getRenderingOptions();
}
