/*
 * Failure codes that the ServiceNow steps attach to StepException; NoteChange uses
 * WrongParameters, ChangeNotFound and ServiceError.
 */
package com.bradaria.plugins.servicenow;

import com.dtolabs.bradaria.core.execution.workflow.steps.FailureReason;

/**
 * Why a ServiceNow step failed.
 */
public enum IncidentFailureReason implements FailureReason {
    WrongParameters,
    IncidentNotFound,
    ChangeNotFound,
    GroupNotFound,
    StateNotFound,
    WrongStatus,
    ServiceError
}
