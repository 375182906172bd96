/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.plugins.configuration;

public class StringRenderingConstants {
    public static final String DISPLAY_TYPE_KEY = "displayType";
    public static final String SELECTION_ACCESSOR_KEY = "selectionAccessor";
    public static final String STORAGE_PATH_ROOT_KEY = "storage-path-root";
    public static final String STORAGE_FILE_META_FILTER_KEY = "storage-file-meta-filter";
    public static final String GROUP_NAME = "groupName";
    public static final String GROUPING = "grouping";
    public static final String SCRIPT_TOKEN_AUTOCOMPLETE = "scriptTokenAutocomplete";

    public enum DisplayType { SINGLE_LINE, MULTI_LINE, CODE, PASSWORD, STATIC_TEXT }

    public enum SelectionAccessor { STORAGE_PATH }

    public enum ScriptTokenAutocomplete { ENABLED, DISABLED }
}
