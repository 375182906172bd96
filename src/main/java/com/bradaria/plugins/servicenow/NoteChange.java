/*
 * Adds a note to a ServiceNow change request. The constructor takes connection values and falls
 * back to the plugin group for each one that is null. checkState rejects missing settings and
 * inputs. execute looks up the change by its trimmed number, takes the first match, and sends a
 * ChangeRequest that carries only the note as comments to that record's sys_id. checkState has to
 * run before execute, because execute trims id without a null check.
 */
package com.bradaria.plugins.servicenow;

import com.bradaria.plugins.servicenow.api.Change;
import com.bradaria.plugins.servicenow.api.ChangeRequest;
import com.bradaria.plugins.servicenow.api.ChangeResult;
import com.bradaria.plugins.servicenow.api.ChangesResult;
import com.bradaria.plugins.servicenow.api.ServiceNowAPI;
import com.bradaria.plugins.servicenow.util.ServiceNowUtils;
import com.dtolabs.bradaria.core.execution.workflow.steps.StepException;

import java.io.IOException;

import retrofit2.Response;

/**
 * Adds a note to a change request: looks the change up by its number, then updates it by sys_id.
 */
public class NoteChange {
    private String url;
    private String login;
    private String password;
    private String id;
    private String note;

    NoteChange(String url, String login, String password, String id, String note, ServiceNowPluginGroup pluginGroup) {
        // Only a null argument falls back, and pluginGroup is dereferenced only in that case, so a
        // null group works when all three values are given.
        this.url = url != null ? url : pluginGroup.url;
        this.login = login != null ? login : pluginGroup.login;
        this.password = password != null ? password : pluginGroup.passwordKeyStoragePath;
        this.id = id;
        this.note = note;
    }

    public void checkState() throws StepException {
        // Yields names such as project.plugin.WorkflowStep.<serviceName>.url, so the message
        // points to the property to set.
        String baseProperty = "project.plugin.WorkflowStep." + NoteChangeWorkflowStep.serviceName;
        // Missing connection settings throw IllegalStateException, while missing step inputs below
        // throw StepException with WrongParameters.
        if (ServiceNowUtils.isNotSet(url)) {
            throw new IllegalStateException(baseProperty + ".url configuration is required");
        }
        if (ServiceNowUtils.isNotSet(login)) {
            throw new IllegalStateException(baseProperty + ".login configuration is required");
        }
        if (ServiceNowUtils.isNotSet(password)) {
            throw new IllegalStateException(baseProperty + ".password-key-storage-path configuration is required");
        }
        if (ServiceNowUtils.isNotSet(id)) {
            throw new StepException("Change number is required", IncidentFailureReason.WrongParameters);
        }
        if (ServiceNowUtils.isNotSet(note)) {
            throw new StepException("Note is required", IncidentFailureReason.WrongParameters);
        }
    }

    public ChangeResult execute(ServiceNowAPI service) throws StepException {
        try {
            // Trimming lets a number typed with surrounding spaces still match.
            Response<ChangesResult> idResponse = service.getChange(id.trim()).execute();
            // A null body, a null result array and an empty array are all reported as
            // ChangeNotFound.
            if (null == idResponse.body() || null == idResponse.body().getResult()
                    || idResponse.body().getResult().length == 0) {
                throw new StepException("Can't find the Change.", IncidentFailureReason.ChangeNotFound);
            }
            // When the number matches several records, only the first is updated.
            Change result = idResponse.body().getResult()[0];

            ChangeRequest change = new ChangeRequest();
            change.setComments(note);
            // The update is addressed by the sys_id of the record found, not by its number.
            Response<ChangeResult> response = service.updateChange(result.getSysId(), change).execute();
            if (null == response.body()) {
                throw new StepException("Error on ServiceNow Call.", IncidentFailureReason.ServiceError);
            }
            System.out.println("Change updated: " + response.body().getResult().getNumber());
            return response.body();
        } catch (IOException e) {
            throw new StepException("Error on ServiceNow Call.", IncidentFailureReason.ServiceError);
        }
    }
}
