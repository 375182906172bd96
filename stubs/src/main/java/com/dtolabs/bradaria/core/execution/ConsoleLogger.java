/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.execution;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Prints each log line with its level to a stream, and keeps the lines. */
public class ConsoleLogger implements ExecutionLogger {
    private static final String[] LEVELS = {"ERROR", "WARN", "NORMAL", "INFO", "DEBUG"};
    private final PrintStream out;
    private final List<String> lines = new ArrayList<>();

    public ConsoleLogger(PrintStream out) {
        this.out = out;
    }

    public void log(int level, String message) {
        log(level, message, null);
    }

    public synchronized void log(int level, String message, Map eventMeta) {
        String line = "[" + (level >= 0 && level < LEVELS.length ? LEVELS[level] : String.valueOf(level)) + "] " + message;
        lines.add(line);
        out.println(line);
    }

    public List<String> getLines() { return lines; }
}
