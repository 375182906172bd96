/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.data;

import java.util.LinkedHashMap;
import java.util.Map;

public class BaseDataContext extends LinkedHashMap<String, Map<String, String>> implements DataContext {
    public BaseDataContext() {
    }

    public BaseDataContext(Map<String, Map<String, String>> data) {
        super(data);
    }

    /** Replaces each ${group.key} found in the data; other text stays as it is. */
    public String replaceTokens(String text) {
        if (text == null) {
            return null;
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\$\\{([^.}\\s]+)\\.([^}\\s]+)}").matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            Map<String, String> group = get(m.group(1));
            String value = group == null ? null : group.get(m.group(2));
            m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(value == null ? m.group() : value));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
