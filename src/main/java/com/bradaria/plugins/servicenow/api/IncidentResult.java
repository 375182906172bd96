package com.bradaria.plugins.servicenow.api;

/**
 * Response body holding one incident.
 */
public class IncidentResult {
    private Incident result;

    public Incident getResult() { return result; }
}
