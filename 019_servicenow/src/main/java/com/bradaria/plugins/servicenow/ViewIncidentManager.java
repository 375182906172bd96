package com.bradaria.plugins.servicenow;

import com.dtolabs.bradaria.core.execution.workflow.steps.StepException;
import com.bradaria.plugins.servicenow.api.Incident;
import com.bradaria.plugins.servicenow.api.IncidentsResult;
import com.bradaria.plugins.servicenow.api.ServiceNowAPI;
import com.bradaria.plugins.servicenow.api.SysGroup;
import com.bradaria.plugins.servicenow.api.SysGroupResult;
import com.bradaria.plugins.servicenow.util.ServiceNowUtils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

/**
 * Reads one incident by number and attaches the details of its assignment group.
 */
public class ViewIncidentManager {
    private String url;
    private String login;
    private String password;
    private String number;

    public ViewIncidentManager(String url,String login,String password,String number){
       this.url=url;
       this.login=login;
       this.password=password;
       this.number=number;
    }



    public void checkState() throws StepException {
        String baseProperty = "project.plugin." + "WorkflowStep" + "." + CheckIncidentWorkflowStep.serviceName;

        if (ServiceNowUtils.isNotSet(url)) {
            throw new IllegalStateException(baseProperty + ".url configuration is required");
        }

        if (ServiceNowUtils.isNotSet(login)) {
            throw new IllegalStateException(baseProperty + ".login configuration is required");
        }

        if (ServiceNowUtils.isNotSet(password)) {
            throw new IllegalStateException(baseProperty + ".password-key-storage-path configuration is required");
        }

        if (ServiceNowUtils.isNotSet(number)) {
            throw new StepException("Incident number is required", IncidentFailureReason.WrongParameters);
        }
    }


    public Incident execute(ServiceNowAPI service) throws StepException{

        try {
           Map<String,String> queryMap = new HashMap<>();
           // Reference fields come back as display values, and their links are kept in the
           // response.
           queryMap.put("sysparm_display_value","true");
           queryMap.put("sysparm_exclude_reference_link","false");

          Response<IncidentsResult> idResponse =   service.getIncidentQuery(this.number,queryMap).execute();
            // An error body with no body means the lookup call failed, and that is reported as
            // IncidentNotFound.
            if(null==idResponse.body() && null!=idResponse.errorBody()){
                debug("Can't find the Incident");
                debug(idResponse.errorBody().string());
                throw new StepException("Error on Service Now Call.", IncidentFailureReason.IncidentNotFound);
            }

            //Throw an Exeption if we can't find the Incident
            if(null==idResponse.body().getResult() || idResponse.body().getResult().length==0) {
                throw new StepException("Can't find the Incident.", IncidentFailureReason.IncidentNotFound);
            }

            // When more than one incident matches the number, only the first one is returned.
            Incident incident = idResponse.body().getResult()[0];

            //We try to get the assignment group info
            SysGroup assignmentGroup=  null;
            // The whole group list is fetched and matched on sys id against the incident's
            // assignment group value.
            Response<SysGroupResult> groupResultResponse = service.getSysUserGroup().execute();
            for (SysGroup group : groupResultResponse.body().getResult()) {
            if (incident.getAssignmentGroup() != null
                    && group.getSysId().equals(incident.getAssignmentGroup().getValue())) {
                assignmentGroup = group;
                    }
            }
            // This is null when the incident has no group or no sys id matched.
            incident.setAssignmentGroupInfo(assignmentGroup);

            return incident;

        }catch (UnknownHostException e){
            debug("Unknown host exception");
            throw new StepException("Error on Service Now Call.", IncidentFailureReason.ServiceError);
        } catch (IOException e) {
            e.printStackTrace();
            throw new StepException("Error on Service Now Call.", IncidentFailureReason.ServiceError);
        }
    }


    private void debug(Object msg){
        System.out.println(msg);
    }
}
