/*
 * Adds a comment to a ServiceNow incident. The constructor takes each null url, login or password
 * argument from the plugin group's fields instead. checkState then requires those three plus the
 * id and comment. Missing connection settings raise IllegalStateException, while a missing id or
 * comment raises StepException. execute looks the incident up by id, takes the sys id of the first
 * match, sends an update carrying the comment and returns the parsed result, turning I/O failures
 * into StepException with ServiceError.
 */
package com.bradaria.plugins.servicenow;

import com.dtolabs.bradaria.core.execution.workflow.steps.StepException;
import com.dtolabs.bradaria.plugins.ServiceNameConstants;
import com.bradaria.plugins.servicenow.api.Incident;
import com.bradaria.plugins.servicenow.api.IncidentRequest;
import com.bradaria.plugins.servicenow.api.IncidentResult;
import com.bradaria.plugins.servicenow.api.IncidentsResult;
import com.bradaria.plugins.servicenow.api.ServiceNowAPI;
import com.bradaria.plugins.servicenow.util.ServiceNowUtils;

import java.io.IOException;
import java.net.UnknownHostException;

import retrofit2.Response;

public class CommentIncident {
    private String url;
    private String login;
    private String password;
    private String id;
    private String comment;

    CommentIncident(String url, String login, String password, String id, String comment, ServiceNowPluginGroup pluginGroup) {
        this.url = url != null ? url : pluginGroup.url;
        this.login =  login != null ? login : pluginGroup.login;
        this.password = password != null ? password : pluginGroup.passwordKeyStoragePath;
        this.id =  id;
        this.comment = comment;
    }

    /**
     * Checks run in this order, so only the first missing value is reported; the connection checks
     * throw IllegalStateException, which is not a StepException.
     */
    public void checkState() throws StepException {
        // Yields a prefix of the form project.plugin.<WorkflowStep>.<serviceName>, so each message
        // names the project property to set; it uses CommentIncidentWorkflowStep's name.
        String baseProperty = "project.plugin." + ServiceNameConstants.WorkflowStep + "." + CommentIncidentWorkflowStep.serviceName;

        if(ServiceNowUtils.isNotSet(url)){
            throw new IllegalStateException(baseProperty + ".url configuration is required");
        }
        if(ServiceNowUtils.isNotSet(login)){
            throw new IllegalStateException(baseProperty + ".login configuration is required");
        }
        if(ServiceNowUtils.isNotSet(password)){
            throw new IllegalStateException(baseProperty + ".password-key-storage-path configuration is required");
        }
        if(ServiceNowUtils.isNotSet(id)){
            throw new StepException("Incident id is required",IncidentFailureReason.WrongParameters);
        }
        if(ServiceNowUtils.isNotSet(comment)){
            throw new StepException("Comment is required",IncidentFailureReason.WrongParameters);
        }
    }

    /**
     * Makes two calls in sequence: a lookup by id to learn the record's sys id, then an update
     * addressed by that sys id.
     */
    public IncidentResult execute(ServiceNowAPI service) throws StepException{

        String sysId;
        IncidentResult incidentResponse;
        try{
            Response<IncidentsResult> idResponse = service.getIncident(id).execute();

            // A null body with an error body counts as not found, not as a service error.
            if (null == idResponse.body() && null != idResponse.errorBody()) {
                debug("Can't find the Incident");
                debug(idResponse.errorBody().string());
                throw new StepException("Can't find the Incident.",IncidentFailureReason.IncidentNotFound);
            }

            // An empty result array likewise means no incident matched.
            if (null == idResponse.body().getResult()
                    || idResponse.body().getResult().length == 0) {
                debug("Can't find the Incident");
                throw new StepException("Can't find the Incident.",IncidentFailureReason.IncidentNotFound);
            }

            // If several incidents match, only the first one is updated.
            Incident result = idResponse.body().getResult()[0];
            sysId = result.getSysId();

            // Only the comments field is set on the request.
            IncidentRequest incident = new IncidentRequest();
            incident.setComments(comment);
            Response<IncidentResult> response = service.updateIncident(sysId, incident).execute();

            if (null == response.body() && null != response.errorBody()) {
                debug(response.errorBody().string());
                throw new StepException("Error on ServiceNow Call.",IncidentFailureReason.ServiceError);
            }

            incidentResponse = response.body();
            debug("Incident updated: " + incidentResponse.getResult().getNumber());
        }
        catch (UnknownHostException e) {
            debug("Unknown host exception");
            throw new StepException("Error on ServiceNow Call.",IncidentFailureReason.ServiceError);
        }
        catch (IOException e) {
            e.printStackTrace();
            throw new StepException("Error on ServiceNow Call.",IncidentFailureReason.ServiceError);
        }

        return incidentResponse;
    }

    /**
     * Writes to standard output, not to the step's logger.
     */
    private void debug(Object msg) {
        System.out.println(msg);
    }
}
