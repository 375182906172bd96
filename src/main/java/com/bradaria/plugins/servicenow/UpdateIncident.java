/*
 * Updates one incident through the ServiceNowAPI service. A caller builds the object with
 * connection settings and an incident number, sets any optional fields, calls checkState, then
 * calls execute. Execute turns the state label into the server's state value, looks up the
 * incident's sys id by its number, turns the assignment group name into a group sys id, and fills
 * an IncidentRequest with only the fields that are set. It then sends the update and returns the
 * server's result. Failed calls end in a StepException carrying an IncidentFailureReason.
 */
package com.bradaria.plugins.servicenow;

import com.dtolabs.bradaria.core.execution.workflow.steps.StepException;
import com.dtolabs.bradaria.plugins.ServiceNameConstants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bradaria.plugins.servicenow.api.Incident;
import com.bradaria.plugins.servicenow.api.IncidentRequest;
import com.bradaria.plugins.servicenow.api.IncidentResult;
import com.bradaria.plugins.servicenow.api.IncidentsResult;
import com.bradaria.plugins.servicenow.api.ServiceNowAPI;
import com.bradaria.plugins.servicenow.api.State;
import com.bradaria.plugins.servicenow.api.StatesResponse;
import com.bradaria.plugins.servicenow.api.SysGroup;
import com.bradaria.plugins.servicenow.api.SysGroupResult;
import com.bradaria.plugins.servicenow.util.ServiceNowUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class UpdateIncident {
    private String url;
    private String login;
    private String password;
    private String number;
    private String newState;
    private String impact;
    private String priority;
    private String urgency;
    private String assignmentGroup;
    private String comments;
    /**
     * Filled only by execute, from the server's list of states, and then sent as the request's
     * state value.
     */
    private String newStateNumber;

    /**
     * Expected to hold a JSON array of objects that each have "key" and "value" entries, for
     * example [{"key":"u_env","value":"prod"}].
     */
    private String customFields;


    UpdateIncident(String url,String login,String password,String number,String newState){
        this.url=url;
        this.login=login;
        this.password=password;
        this.number=number;
        this.newState=newState;
    }

    UpdateIncident(String url,String login,String password,String number,String newState,ServiceNowPluginGroup pluginGroup){
        // Each null connection argument falls back to the plugin group's value. The password falls
        // back to the group's passwordKeyStoragePath string. pluginGroup must be non-null whenever
        // any of the three arguments is null.
        this(url!=null?url:pluginGroup.url,login!=null?login:pluginGroup.login,password!=null?password:pluginGroup.passwordKeyStoragePath,number,newState);
    }

    /**
     * newState is left null here, so execute skips the state lookup unless setNewState is called
     * afterwards.
     */
    UpdateIncident(String url,String login,String password,String number){
        this.url=url;
        this.login=login;
        this.password=password;
        this.number=number;
    }

    /*
     Impact
     */
    public String getImpact() {
        return impact;
    }

    public void setImpact(String impact) {
        this.impact = impact;
    }

    /*
     Priority
     */
    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    /*
    Urgency
     */
    public String getUrgency() {
        return urgency;
    }

    public void setUrgency(String urgency) {
        this.urgency = urgency;
    }

    /*
    AssignmentGroup
     */
    public String getAssignmentGroup() {
        return assignmentGroup;
    }

    public void setAssignmentGroup(String assignmentGroup) {
        this.assignmentGroup = assignmentGroup;
    }


    /*
    Comments
     */
    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    /*
    New State
     */
    public String getNewState() {
        return newState;
    }

    public void setNewState(String newState) {
        this.newState = newState;
    }
    /*
    Custom Fields

     */

    public String getCustomFields() {
        return customFields;
    }

    public void setCustomFields(String customFields) {
        this.customFields = customFields;
    }

    public void checkState() throws StepException {
        // Builds the property prefix that the error messages below use, so each message names the
        // missing configuration key.
        String baseProperty = "project.plugin." + ServiceNameConstants.WorkflowStep + "." + UpdateIncidentWorkflowStep.serviceName;

        // Missing connection settings throw IllegalStateException as configuration errors. A
        // missing incident number instead throws a StepException with WrongParameters.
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



    /**
     * Makes up to four calls in this order: states (only if newState is set), the incident lookup,
     * the groups (only if assignmentGroup is set), then the update. It does not call checkState
     * itself.
     */
    public IncidentResult execute( ServiceNowAPI service) throws StepException{
        try {
            /*
            Checking the state with the server
             */

            if(newState!= null) {
                Response<StatesResponse> statesResponse = service.getIncidentStates().execute();
                // A response is treated as a failure only when it has no body and has an error
                // body. The error text is printed before the step fails.
                if(null==statesResponse.body() && null!=statesResponse.errorBody()){
                    debug(statesResponse.errorBody().string());
                    throw new StepException("Error on Service Now Call.", IncidentFailureReason.ServiceError);
                }
                for (State result : statesResponse.body().getResult()) {
                    // Labels are compared without regard to case, so "resolved" matches "Resolved"
                    // and takes its value. If several labels match, the last one wins.
                    if (result.getLabel().compareToIgnoreCase(newState) == 0)
                        newStateNumber = result.getValue();
                }

                //Throw an Exeption if we can't find the State
                if (null == newStateNumber) {
                    throw new StepException("Can't find the State.", IncidentFailureReason.StateNotFound);
                }
            }

            /*
             Getting the ID
             */
            Response<IncidentsResult> idResponse =   service.getIncident(number).execute();
            // A failed lookup is reported as IncidentNotFound rather than ServiceError.
            if(null==idResponse.body() && null!=idResponse.errorBody()){
                debug("Can't find the Incident");
                debug(idResponse.errorBody().string());
                throw new StepException("Error on Service Now Call.", IncidentFailureReason.IncidentNotFound);
            }


            //Throw an Exeption if we can't find the Incident
            if(null==idResponse.body().getResult() || idResponse.body().getResult().length==0) {

                throw new StepException("Can't find the Incident.", IncidentFailureReason.IncidentNotFound);
            }

            // Only the first matching incident is updated. Its sys id, not its number, addresses
            // the update call.
            Incident result = idResponse.body().getResult()[0];
            String sysId = result.getSysId();

            IncidentRequest incidentRequest = new IncidentRequest();

            //Update Incident State if is set
            if (newStateNumber !=null) {
                //Setting the state Number
                incidentRequest.setState(newStateNumber);
                // The same resolved value is written to both the state field and the incident
                // state field.
                incidentRequest.setIncidentState(newStateNumber);
            }

            //Update Assigment Group if is set
            if(assignmentGroup!=null){

                //Search for the Assigment Group
                SysGroup assignmentGroupObject=null;
                // The full group list is fetched on every run. Names are matched exactly and with
                // regard to case, unlike states, and the last match wins.
                Response<SysGroupResult> groupResultResponse = service.getSysUserGroup().execute();
                if(null==groupResultResponse.body() && null!=groupResultResponse.errorBody()){
                    debug(groupResultResponse.errorBody().string());
                    throw new StepException("Error on Service Now Call.", IncidentFailureReason.ServiceError);
                }
                for (SysGroup group : groupResultResponse.body().getResult()) {
                    if (group.getName().equals(assignmentGroup)) {

                        assignmentGroupObject = group;

                    }
                }
                //If we can't find the Group throw an Exeption
                if(null==assignmentGroupObject) {
                    throw new StepException("Can't find the Assigned Group.", IncidentFailureReason.GroupNotFound);
                }
                //Setting the Assigment Group to the request
                incidentRequest.setAssignmentGroup(assignmentGroupObject.getSysId());
            }

             if(null!=urgency){
                 // Values that are not positive integers are logged and dropped, and the update
                 // still goes ahead. For example, urgency "high" is skipped, while "2" is sent.
                 if(ServiceNowUtils.isPositiveInteger(urgency)){
                     incidentRequest.setUrgency(urgency);
                 }else{
                     debug("Urgency not set, is not a positive integer: "+urgency);
                 }
             }

            if(null!=impact){
                // The same rule as urgency: an invalid impact is left out of the request instead
                // of failing the step.
                if(ServiceNowUtils.isPositiveInteger(impact)){
                    incidentRequest.setImpact(impact);
                }else{
                    debug("Impact not set, is not a positive integer: "+impact);
                }
            }

            if(null!=priority){
                // The same rule again: an invalid priority is only logged.
                if(ServiceNowUtils.isPositiveInteger(priority)){
                    incidentRequest.setPriority(priority);
                }else{
                    debug("Priority not set, is not a positive integer: "+priority);
                }
            }
            //Set the comments
            if(null!=comments){
                incidentRequest.setComments(comments);
            }

            // A blank string is treated the same as null, so no dynamic values are set.
            if(null != customFields && !customFields.isBlank()) {

                Gson gson = new Gson();

                Type keyValueListType = new TypeToken<ArrayList<Map<String, String>>>() {
                }.getType();
                // Malformed JSON makes Gson throw JsonSyntaxException. That exception is
                // unchecked, so it passes the IOException handlers below.
                List<Map<String, String>> dynamicValues = gson.fromJson(customFields, keyValueListType);

                Map<String, String> fields = new HashMap<>();
                for (Map<String, String> value : dynamicValues) {
                    // Each object adds one entry. A repeated key keeps the later value, and an
                    // object without "key" stores a null key, which HashMap accepts.
                    fields.put(value.get("key"), value.get("value"));
                }

                incidentRequest.setDynamicValues(fields);

            }

            //Perform the Update
            Response<IncidentResult> response =  service.updateIncident(sysId,incidentRequest).execute();

            // The update call uses the same failure test as the earlier calls.
            if(null==response.body() && null!=response.errorBody()){
                debug(response.errorBody().string());
                throw new StepException("Error on Service Now Call.", IncidentFailureReason.ServiceError);
            }

            IncidentResult incidentResult = response.body();

            // Logs the incident number taken from the server's reply.
            debug("Incident updated: "+incidentResult.getResult().getNumber());

            return incidentResult;

        }catch (UnknownHostException e){
            debug("Unknown host exception");
            throw new StepException("Error on Service Now Call.", IncidentFailureReason.ServiceError);
        } catch (IOException e) {
            // The stack trace goes to standard error, separate from the debug output.
            e.printStackTrace();
            throw new StepException("Error on Service Now Call.", IncidentFailureReason.ServiceError);
        }
    }

    /**
     * Output goes to standard output, not to the Bradaria execution log.
     */
    private void debug(Object msg){
        // Every debug message, including server error bodies, is printed here.
        System.out.println(msg);
    }
}
