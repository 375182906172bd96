/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.logging;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/** A log event that a filter may read, change or quell. */
public class LogEventControl implements LogEvent {
    private LogLevel loglevel;
    private final Date datetime = new Date();
    private String message;
    private String eventType;
    private final Map<String, String> metadata = new LinkedHashMap<>();
    private boolean quelled;

    public LogEventControl(String eventType, LogLevel loglevel, String message) {
        this.eventType = eventType;
        this.loglevel = loglevel;
        this.message = message;
    }

    public LogLevel getLoglevel() { return loglevel; }
    public void setLoglevel(LogLevel loglevel) { this.loglevel = loglevel; }
    public Date getDatetime() { return datetime; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getEventType() { return eventType; }
    public void setEventType(String eventType) { this.eventType = eventType; }
    public Map<String, String> getMetadata() { return metadata; }
    public boolean isQuelled() { return quelled; }

    public LogEventControl quell() {
        quelled = true;
        return this;
    }
}
