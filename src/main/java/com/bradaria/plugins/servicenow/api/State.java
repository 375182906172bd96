package com.bradaria.plugins.servicenow.api;

/**
 * One sys_choice row: the label of a state and its value.
 */
public class State {
    private String label;
    private String value;

    public String getLabel() { return label; }
    public String getValue() { return value; }
}
