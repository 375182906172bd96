/*
 * Maps an incident JSON object into public fields that Gson fills by key; nested objects bind to
 * their own types and arrays bind to lists.
 */
package com.bradaria.plugins.pagerduty

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.bradaria.plugins.pagerduty.UpdateEscalationPolicyResponseAlertCounts as AlertCounts
import com.bradaria.plugins.pagerduty.UpdateEscalationPolicyResponsePendingAction as PendingAction
import com.bradaria.plugins.pagerduty.UpdateEscalationPolicyResponseService as Service
import com.bradaria.plugins.pagerduty.UpdateEscalationPolicyResponseAcknowledgement as Acknowledgement
import com.bradaria.plugins.pagerduty.UpdateEscalationPolicyResponseLastStatusChangeBy as LastStatusChangeBy
import com.bradaria.plugins.pagerduty.UpdateEscalationPolicyResponseEscalationPolicy as EscalationPolicy
import com.bradaria.plugins.pagerduty.UpdateEscalationPolicyResponseTeam as Team

class GetIncident {

    @SerializedName("id")
    @Expose
    public String id

    @SerializedName("type")
    @Expose
    public String type

    @SerializedName("summary")
    @Expose
    public String summary

    @SerializedName("self")
    @Expose
    public String self

    @SerializedName("html_url")
    @Expose
    public String htmlUrl

    /**
     * Boxed Integer, so a missing incident_number stays null instead of 0.
     */
    @SerializedName("incident_number")
    @Expose
    public Integer incidentNumber

    /**
     * This timestamp and last_status_change_at are kept as raw strings, so any time arithmetic
     * needs parsing by the caller.
     */
    @SerializedName("created_at")
    @Expose
    public String createdAt

    @SerializedName("status")
    @Expose
    public String status

    @SerializedName("title")
    @Expose
    public String title

    @SerializedName("alert_counts")
    @Expose
    public AlertCounts alertCounts

    /**
     * Lists start null and stay null when the key is absent, so callers must null-check before
     * iterating.
     */
    @SerializedName("pending_actions")
    @Expose
    public java.util.List<PendingAction> pendingActions = null

    @SerializedName("incident_key")
    @Expose
    public String incidentKey

    @SerializedName("service")
    @Expose
    public Service service

    @SerializedName("priority")
    @Expose
    public Priority priority

    @SerializedName("assigned_via")
    @Expose
    public String assignedVia

    /**
     * Each entry pairs a time with an assignee; see GetAssignment.
     */
    @SerializedName("assignments")
    @Expose
    public java.util.List<GetAssignment> assignments = null

    @SerializedName("acknowledgements")
    @Expose
    public java.util.List<Acknowledgement> acknowledgements = null

    @SerializedName("last_status_change_at")
    @Expose
    public String lastStatusChangeAt

    @SerializedName("last_status_change_by")
    @Expose
    public LastStatusChangeBy lastStatusChangeBy

    @SerializedName("first_trigger_log_entry")
    @Expose
    public FirstTriggerLogEntry firstTriggerLogEntry

    @SerializedName("escalation_policy")
    @Expose
    public EscalationPolicy escalationPolicy

    /**
     * Also null when the key is absent, like the other lists.
     */
    @SerializedName("teams")
    @Expose
    public java.util.List<Team> teams = null

    @SerializedName("urgency")
    @Expose
    public String urgency

}
