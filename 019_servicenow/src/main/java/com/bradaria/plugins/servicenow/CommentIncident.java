package com.bradaria.plugins.servicenow;

import com.dtolabs.bradaria.core.execution.workflow.steps.StepException;
import com.bradaria.plugins.servicenow.api.Incident;
import com.bradaria.plugins.servicenow.api.IncidentRequest;
import com.bradaria.plugins.servicenow.api.IncidentResult;
import com.bradaria.plugins.servicenow.api.IncidentsResult;
import com.bradaria.plugins.servicenow.api.ServiceNowAPI;
import com.bradaria.plugins.servicenow.util.ServiceNowUtils;

import java.io.IOException;
import java.net.UnknownHostException;

import retrofit2.Response;

/**
 * Adds a comment to an incident. The incident is found by id, then updated through its sys_id.
 */
public class CommentIncident {
    private String url;
    private String login;
    private String password;
    private String id;
    private String comment;



    CommentIncident(String url, String login, String password, String id, String comment) {
        this.url = url;
        this.login = login;
        this.password = password;
        this.id = id;
        this.comment = comment;
    }

    /**
     * Missing connection settings throw IllegalStateException naming the project property to set.
     * Missing step inputs throw StepException with WrongParameters.
     */
    public void checkState() throws StepException {

        // For example "project.plugin.WorkflowStep." + serviceName + ".url".
        final String baseProperty = "project.plugin." + "WorkflowStep" + "." +CommentIncidentWorkflowStep.serviceName;
        if(ServiceNowUtils.isNotSet(url))
            throw new IllegalStateException(baseProperty + ".url configuration is required");
        if(ServiceNowUtils.isNotSet(login))
            throw new IllegalStateException(baseProperty + ".login configuration is required");
        if(ServiceNowUtils.isNotSet(password))
            throw new IllegalStateException(baseProperty + ".password-key-storage-path configuration is required");


        if(ServiceNowUtils.isNotSet(id)){
            throw new StepException("Incident id is required",
                    IncidentFailureReason.WrongParameters);
        }

        if(ServiceNowUtils.isNotSet(comment )){
            throw new StepException("Comment is required",
                    IncidentFailureReason.WrongParameters);
        }
    }

    public IncidentResult execute(ServiceNowAPI service) throws StepException {


        try {
            // The update call needs the sys_id, so the incident is first looked up by the given
            // id.
            Response<IncidentsResult> idResponse = service.getIncident(id).execute();

            if(null == idResponse.body() && null != idResponse.errorBody()){
                debug("Can't find the Incident");
                debug(idResponse.errorBody().string());
                throw new StepException("Can't find the Incident.",
                        IncidentFailureReason.IncidentNotFound);
            }

            // A missing or empty result array means nothing matched the id.
            if(null == idResponse.body().getResult() || idResponse.body().getResult().length == 0){
                debug("Can't find the Incident");
                throw new StepException("Can't find the Incident.",
                        IncidentFailureReason.IncidentNotFound);
            }

            // If several incidents match, only the first is updated.
            Incident result = idResponse.body().getResult()[0];
            String sysId = result.getSysId();



            // The request carries only the comment, so no other incident field is sent.
            IncidentRequest incident = new IncidentRequest();
            incident.setComments(comment);



            Response<IncidentResult> response = service.updateIncident(sysId,incident).execute();
            if(null == response.body() && null != response.errorBody()){
                debug(response.errorBody().string());
                throw new StepException("Error on Service Now Call.",
                        IncidentFailureReason.ServiceError);
            }

            IncidentResult incidentResponse = response.body();

            debug("Incident updated: " + incidentResponse.getResult().getNumber());
            return incidentResponse;


        } catch (UnknownHostException e) {
            debug("Unknown host exception");
            throw new StepException("Error on Service Now Call.",
                    IncidentFailureReason.ServiceError);
        } catch (IOException e) {
            e.printStackTrace();
            throw new StepException("Error on Service Now Call.",
                    IncidentFailureReason.ServiceError);
        }
    }


    /**
     * Writes to standard output, not to the step's logger.
     */
    private void debug(Object msg) {
        System.out.println(msg);
    }


}
