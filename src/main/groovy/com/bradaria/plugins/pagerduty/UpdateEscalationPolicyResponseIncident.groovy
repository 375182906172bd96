/*
 * Models one incident object as Gson reads it from a JSON response. Scalar values land in String
 * or Integer fields, and timestamps are kept as unparsed strings. Nested objects and arrays map
 * onto companion response classes for alert counts, pending actions, the service, assignments,
 * acknowledgements, the last status changer, the first trigger log entry, the escalation policy
 * and teams. Each field is tied to its snake_case JSON key through @SerializedName. Renaming a
 * Groovy property therefore leaves the wire format unchanged, but editing an annotation string
 * breaks the mapping.
 */
package com.bradaria.plugins.pagerduty

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Groovy turns each field declared without an access modifier into a private field with a getter
 * and setter. Gson reads and writes those fields directly, so the accessors play no part in
 * deserialization.
 */
class UpdateEscalationPolicyResponseIncident {

    /**
     * Identifier of the incident, kept as a string; it stays null if the JSON has no id key.
     */
    @SerializedName("id")
    @Expose
    String id

    /**
     * Type tag exactly as sent in the JSON, held as a plain string with no check against known
     * values.
     */
    @SerializedName("type")
    @Expose
    String type

    /**
     *  A short-form, server-generated string that
     * provides succinct, important information
     * about an object suitable for primary labeling
     * of an entity in a client.
     */
    @SerializedName("summary")
    @Expose
    String summary

    /**
     *  The API show URL at which the object is
     * accessible
     */
    @SerializedName("self")
    @Expose
    String self

    /**
     *  A human-friendly URL at which the object
     * is accessible
     */
    @SerializedName("html_url")
    @Expose
    String htmlUrl

    /**
     *  The number of the incident.
     */
    @SerializedName("incident_number")
    @Expose
    Integer incidentNumber

    /**
     *  An ISO8601 formatted timestamp indicating when
     * the incident was created.
     */
    @SerializedName("created_at")
    @Expose
    String createdAt

    /**
     *  The current status of the incident.
     */
    @SerializedName("status")
    @Expose
    String status

    /**
     *  A succinct description of the nature,
     * symptoms, cause, or effect of the incident.
     */
    @SerializedName("title")
    @Expose
    String title

    /**
     * A brief count of how many alerts are in this incident and how many are open or closed.
     */
    @SerializedName("alert_counts")
    @Expose
    UpdateEscalationPolicyResponseAlertCounts alertCounts

    /**
     *  A list of currently scheduled future actions for this incident.
     */
    @SerializedName("pending_actions")
    @Expose
    List<UpdateEscalationPolicyResponsePendingAction> pendingActions = null

    /**
     *  A string which identifies the incident in the monitoring tool sending alerts.
     */
    @SerializedName("incident_key")
    @Expose
    String incidentKey

    /**
     * Nested service object of the incident, deserialized into its own response class; it is null
     * when the JSON omits the service key.
     */
    @SerializedName("service")
    @Expose
    UpdateEscalationPolicyResponseService service

    /**
     *  Method by which the incident was assigned.
     */
    @SerializedName("assigned_via")
    @Expose
    String assignedVia

    /**
     *  The users or escalation policies this incident was most recently assigned to.
     */
    @SerializedName("assignments")
    @Expose
    List<UpdateEscalationPolicyResponseAssignment> assignments = null

    /**
     *  A list of users who have acknowledged the incident.
     */
    @SerializedName("acknowledgements")
    @Expose
    List<UpdateEscalationPolicyResponseAcknowledgement> acknowledgements = null

    /**
     *  An ISO8601 formatted timestamp indicating the last
     * time the status of the incident changed or it was
     * acknowledged.
     */
    @SerializedName("last_status_change_at")
    @Expose
    String lastStatusChangeAt

    /**
     *  An entity which performs an action on an object.
     */
    @SerializedName("last_status_change_by")
    @Expose
    UpdateEscalationPolicyResponseLastStatusChangeBy lastStatusChangeBy

    /**
     *  The full log entry of the oldest 'trigger' type
     * log entry in this incident's log.
     */
    @SerializedName("first_trigger_log_entry")
    @Expose
    UpdateEscalationPolicyResponseFirstTriggerLogEntry firstTriggerLogEntry

    /**
     *  An object containing details about the escalation
     * policy involved.
     */
    @SerializedName("escalation_policy")
    @Expose
    UpdateEscalationPolicyResponseEscalationPolicy escalationPolicy

    /**
     *  A list of teams associated with this incident.
     */
    @SerializedName("teams")
    @Expose
    List<UpdateEscalationPolicyResponseTeam> teams = null

    /**
     *  The urgency of the incident.
     */
    @SerializedName("urgency")
    @Expose
    String urgency

}
