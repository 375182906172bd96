/*
 * Builds the body sent to create or change an incident: fixed fields from IncidentBase and this
 * class, plus free-form dynamicValues. toMap flattens all of them into one String map, which
 * IncidentRequestSerializerJson writes out as JSON properties.
 */
package com.bradaria.plugins.servicenow.api;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class IncidentRequest extends IncidentBase {
    @SerializedName("caller_id")
    private String caller;
    @SerializedName("assignment_group")
    private String assignmentGroup;
    /**
     * Starts empty so callers can add entries at once; the setter may replace it with null, which
     * toMap tolerates.
     */
    private Map<String, String> dynamicValues = new HashMap<String, String>();


    public Map<String, String> getDynamicValues() {
        return dynamicValues;
    }

    public void setDynamicValues(Map<String, String> dynamicValues) {
        this.dynamicValues = dynamicValues;
    }

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public String getAssignmentGroup() {
        return assignmentGroup;
    }

    public void setAssignmentGroup(String assignmentGroup) {
        this.assignmentGroup = assignmentGroup;
    }

    /**
     * Every fixed key is put even when its value is null. Dynamic entries go in last, so a dynamic
     * key that matches a fixed one wins: with getPriority() returning "3" and dynamicValues
     * holding priority=1, the map ends with priority "1".
     */
    Map toMap() {
        Map<String, String> incidentMap = new HashMap<String, String>();
        incidentMap.put("state", getState());
        incidentMap.put("incident_state", getIncidentState());
        incidentMap.put("short_description", getShortDescription());
        incidentMap.put("description", getDescription());
        incidentMap.put("comments", getComments());
        incidentMap.put("number",getNumber());
        incidentMap.put("sys_id",getSysId());
        incidentMap.put("impact", getImpact());
        incidentMap.put("priority", getPriority());
        incidentMap.put("urgency", getUrgency());
        incidentMap.put("caller_id", getCaller());
        incidentMap.put("assignment_group",assignmentGroup);
        // A null or empty map adds nothing, leaving only the fixed keys.
        if (dynamicValues != null && dynamicValues.size() > 0) {
            incidentMap.putAll(dynamicValues);
        }
        return incidentMap;
    }


    @Override
    public String toString() {
        // Leaves out dynamicValues, comments, priority and urgency, so the printed form is not the
        // full request.
        return "{sys_id:" + getSysId() + ", number:" + getNumber() + ", " +
            "state:\'" + getState() + "\', " +
            "impact:\'" + getImpact() + "\', " +
            "incident_state:\'" + getIncidentState() + "\', " +
            "short_description:\'" + getShortDescription() + "\', " +
            "caller_id: " + caller + ", " +
            "description: \'" + getDescription() + "\', " +
            "assignment_group: " + assignmentGroup +
            "}";
    }

}
