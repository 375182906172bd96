package com.bradaria.plugins.servicenow.api;

/**
 * Response body holding one change request.
 */
public class ChangeResult {
    private Change result;

    public Change getResult() { return result; }
}
