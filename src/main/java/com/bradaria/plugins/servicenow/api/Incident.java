/*
 * Extends IncidentBase with reference fields that Gson reads as LinkValue objects, plus an
 * optional group record. toMap flattens all of these into string pairs in a fixed key order, and
 * toString prints that map. assignmentGroupInfo, when present, supplies the group's name in place
 * of the assignment_group reference.
 */
package com.bradaria.plugins.servicenow.api;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An incident as ServiceNow returns it; reference fields are LinkValue objects.
 */
public class Incident extends IncidentBase {
    @SerializedName("assignment_group")
    private LinkValue assignmentGroup;
    @SerializedName("assigned_to")
    private LinkValue assignedTo;
    @SerializedName("caller_id")
    private LinkValue caller;
    @SerializedName("assignment_group_info")
    private SysGroup assignmentGroupInfo;

    public LinkValue getAssignmentGroup() { return assignmentGroup; }
    public LinkValue getAssignedTo() { return assignedTo; }
    public void setAssignmentGroupInfo(SysGroup assignmentGroupInfo) { this.assignmentGroupInfo = assignmentGroupInfo; }

    /**
     * The incident's plain fields; for references the display value, else the referenced id.
     */
    public Map<String, String> toMap() {
        // Insertion order fixes the order of keys in the output; values may be null.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("number", getNumber());
        map.put("sys_id", getSysId());
        map.put("state", getState());
        map.put("incident_state", getIncidentState());
        map.put("short_description", getShortDescription());
        map.put("description", getDescription());
        map.put("impact", getImpact());
        map.put("priority", getPriority());
        map.put("urgency", getUrgency());
        // With group info named "Network", "Network" is used; otherwise LinkValue.text gives the
        // reference's display_value, else its sys_id value, or null if there is no reference.
        map.put("assignment_group", assignmentGroupInfo != null ? assignmentGroupInfo.getName() : LinkValue.text(assignmentGroup));
        map.put("assigned_to", LinkValue.text(assignedTo));
        map.put("caller_id", LinkValue.text(caller));
        return map;
    }

    @Override
    public String toString() {
        return toMap().toString();
    }
}
