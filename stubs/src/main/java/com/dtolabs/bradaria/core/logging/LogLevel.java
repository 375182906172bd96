/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.logging;

public enum LogLevel {
    ERROR, WARN, NORMAL, VERBOSE, DEBUG, OTHER;

    /** The level of a numeric log level: 0 error, 1 warn, 2 normal, 3 verbose, 4 debug. */
    public static LogLevel looseValueOf(int level) {
        return level >= 0 && level < OTHER.ordinal() ? values()[level] : OTHER;
    }

    /** True when this level is at or below the threshold in severity order, e.g. VERBOSE for a DEBUG threshold. */
    public boolean belowThreshold(LogLevel threshold) {
        return ordinal() <= threshold.ordinal();
    }
}
