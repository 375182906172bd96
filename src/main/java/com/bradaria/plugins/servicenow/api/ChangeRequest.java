/*
 * Models a change request as a Change plus one extra field, the assignment group, which Gson reads
 * and writes under the JSON key assignment_group.
 */
package com.bradaria.plugins.servicenow.api;

import com.google.gson.annotations.SerializedName;

public class ChangeRequest extends Change {
    @SerializedName("assignment_group")
    private String assignmentGroup;

    public String getAssignmentGroup() {
        return assignmentGroup;
    }

    public void setAssignmentGroup(String assignmentGroup) {
        this.assignmentGroup = assignmentGroup;
    }

    @Override
    public String toString() {
        // Only state and short description are quoted; sys_id, number and the assignment group
        // print bare, and a null prints as null.
        return "{sys_id:" + getSysId() + ", number:" + getNumber() + ", " +
            "state:\'" + getState() + "\', " +
            "short_description:\'" + getShortDescription() + "\', " +
            "assignment_group: " + assignmentGroup +
            "}";
    }
}
