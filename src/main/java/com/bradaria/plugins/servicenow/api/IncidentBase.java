/*
 * Plain incident fields shared by reads and requests. Gson maps sys_id, incident_state and
 * short_description by @SerializedName and the other fields by their names. Every field is a
 * String with both a getter and a setter, so a request can be filled field by field. Values are
 * kept exactly as sent, with no parsing or range checks.
 */
package com.bradaria.plugins.servicenow.api;

import com.google.gson.annotations.SerializedName;

/**
 * Incident fields shared by the incident read from ServiceNow and the incident request sent to it.
 */
public class IncidentBase {
    @SerializedName("sys_id")
    private String sysId;
    private String number;
    /**
     * Kept separately from incident_state; Incident.toMap lists both values.
     */
    private String state;
    @SerializedName("incident_state")
    private String incidentState;
    @SerializedName("short_description")
    private String shortDescription;
    private String description;
    /**
     * Readable and writable here, but left out of Incident.toMap.
     */
    private String comments;
    /**
     * The impact, priority and urgency codes stay strings, so they are neither parsed as numbers
     * nor checked against any range.
     */
    private String impact;
    private String priority;
    private String urgency;

    public String getSysId() { return sysId; }
    public void setSysId(String sysId) { this.sysId = sysId; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getIncidentState() { return incidentState; }
    public void setIncidentState(String incidentState) { this.incidentState = incidentState; }
    public String getShortDescription() { return shortDescription; }
    public void setShortDescription(String shortDescription) { this.shortDescription = shortDescription; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getComments() { return comments; }
    public void setComments(String comments) { this.comments = comments; }
    public String getImpact() { return impact; }
    public void setImpact(String impact) { this.impact = impact; }
    public String getPriority() { return priority; }
    public void setPriority(String priority) { this.priority = priority; }
    public String getUrgency() { return urgency; }
    public void setUrgency(String urgency) { this.urgency = urgency; }
}
