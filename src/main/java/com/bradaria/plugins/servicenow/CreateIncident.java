/*
 * Builds a ServiceNow incident from a caller, descriptions, optional urgency, impact, priority,
 * assignment group and custom fields, and submits it through a ServiceNowAPI client. It follows
 * the same order as the change flow: construct, validate with checkState or
 * checkStateForNotification, then execute or executeForNotification. execute resolves the
 * assignment group by fetching the whole group list, filters the numeric fields, expands the
 * custom-field JSON into a map and posts the incident. Network and HTTP failures become a
 * StepException with ServiceError, and the notification variant turns that into a false result.
 */
package com.bradaria.plugins.servicenow;

import com.dtolabs.bradaria.core.execution.workflow.steps.StepException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bradaria.plugins.servicenow.api.IncidentRequest;
import com.bradaria.plugins.servicenow.api.IncidentResult;
import com.bradaria.plugins.servicenow.api.ServiceNowAPI;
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

public class CreateIncident {

    private String url;
    private String login;
    private String password;
    /**
     * Sent as the caller value unchanged; no lookup is done on it.
     */
    private String caller;
    private String description;
    private String shortDescription;
    /**
     * Urgency, impact and priority are kept as text and are sent only when they are positive
     * integers.
     */
    private String urgency;
    private String impact;
    private String priority;
    private String assignmentGroup;
    /**JSON:
     *[
     *   { "key": "Field One", "value": "first value" },
     *   { "key": "Field Two", "value": "second value" }
     * ]
     */
    private String customFields;


    /**
     * This constructor has no fallback to a plugin group and leaves customFields null, so no
     * custom fields are sent.
     */
    CreateIncident(String url, String login, String password, String caller,
                   String description,
                   String urgency, String impact, String priority, String shortDescription, String assignmentGroup){
        this.url=url;
        this.login=login;
        this.password=password;
        this.caller=caller;
        this.description=description;
        this.urgency= urgency;
        this.impact= impact;
        this.priority= priority;
        this.shortDescription=shortDescription;
        this.assignmentGroup=assignmentGroup;


    }

    /**
     * The url and login fall back to the plugin group only when they are null, so pluginGroup must
     * be non-null whenever either is null. Empty strings are kept as given.
     */
    CreateIncident(String url, String login, String password, String caller,
                   String description,
                   String urgency, String impact, String priority, String shortDescription, String assignmentGroup,
                   String customFields,
                   ServiceNowPluginGroup pluginGroup
    ){
        this.url=url!=null?url:pluginGroup.url;
        this.login=login!=null?login:pluginGroup.login;
        this.password=password!=null?password:pluginGroup.passwordKeyStoragePath;

        this.caller=caller;
        this.description=description;
        this.urgency= urgency;
        this.impact= impact;
        this.priority= priority;
        this.shortDescription=shortDescription;
        this.assignmentGroup=assignmentGroup;
        this.customFields=customFields;


    }

    /**
     * Fails fast on the first missing value. Missing connection settings throw an unchecked
     * IllegalStateException naming the project property, and missing inputs throw a StepException
     * with WrongParameters. Urgency, impact, priority, group and custom fields are optional.
     */
    public void checkState() throws StepException {
        String baseProperty="project.plugin.WorkflowStep."+CreateIncidentWorkflowStep.serviceName;

        if (ServiceNowUtils.isNotSet(url)){
            throw new IllegalStateException(baseProperty+".url configuration is required");
        }
        if (ServiceNowUtils.isNotSet(login)){
            throw new IllegalStateException(baseProperty+".login configuration is required");
        }
        if (ServiceNowUtils.isNotSet(password)){
            throw new IllegalStateException(baseProperty+".password-key-storage-path configuration is required");
        }

        if (ServiceNowUtils.isNotSet(caller)) {
            throw  new StepException("caller username or id configuration is required", IncidentFailureReason.WrongParameters);
        }


        if (ServiceNowUtils.isNotSet(description)) {
            throw new StepException("Short Description is required ", IncidentFailureReason.WrongParameters);
        }
    }

    /**
     * Reports every missing value to standard error instead of stopping at the first one, then
     * returns the combined result.
     */
    public boolean checkStateForNotification(){
        boolean ret=true;
        String baseProperty="project.plugin.Notification."+ CreateIncidentNotification.serviceName;

        if (ServiceNowUtils.isNotSet(url)){
            error(baseProperty+".url configuration is required");
            ret=false;
        }
        if (ServiceNowUtils.isNotSet(login)){
            error(baseProperty+".login configuration is required");
            ret=false;
        }
        if (ServiceNowUtils.isNotSet(password)){
            error(baseProperty+".password-key-storage-path configuration is required");
            ret=false;
        }



        if (ServiceNowUtils.isNotSet(caller)) {
            error("caller username or id configuration is required");
            ret=false;
        }


        if (ServiceNowUtils.isNotSet(shortDescription)) {
            error("Short Description is required ");
            ret=false;
        }

        return ret;
    }




    public IncidentResult execute(ServiceNowAPI service) throws StepException{
        try{


            IncidentRequest incident= new IncidentRequest();
            // The short description and caller are always set, even when null; the description is
            // set only when present.
            incident.setShortDescription(shortDescription);
            incident.setCaller(caller);

            if(null!=description){
                incident.setDescription(description);
            }

            // Matches the group by exact, case-sensitive name against the full list from one call,
            // and the last match wins. Its sys id is sent. A name with no match fails with
            // GroupNotFound.
            if(null!=assignmentGroup){
                SysGroup assignmentGroupObject=null;
                //get sys group
                Response<SysGroupResult> groupResultResponse = service.getSysUserGroup().execute();
                // A null body together with an error body is treated as a service failure before
                // the group list is read.
                if (null==groupResultResponse.body() && null!=groupResultResponse.errorBody()){
                    debug(groupResultResponse.errorBody().string());
                    throw new StepException("Error on ServiceNow Call.", IncidentFailureReason.ServiceError);
                }
                for (SysGroup group:groupResultResponse.body().getResult()
                        ) {

                    if(group.getName().equals(assignmentGroup)){
                        assignmentGroupObject=group;
                    }

                }
                if(null==assignmentGroupObject){
                    throw  new StepException("Can't find the Assigned Group.", IncidentFailureReason.GroupNotFound);
                }
                incident.setAssignmentGroup(assignmentGroupObject.getSysId());
            }

            if(null!=urgency){
                // A value that is not a positive integer, such as "high", is dropped with a debug
                // line, and the incident is created without it.
                if(ServiceNowUtils.isPositiveInteger(urgency)){
                    incident.setUrgency(urgency);
                }else{
                    //null urgency
                    debug("Urgency not set, is not a positive integer: "+urgency);
                }
            }

            if(null!= impact){
                if(ServiceNowUtils.isPositiveInteger(impact)){
                    incident.setImpact(impact);
                }else{
                    //null impact
                    debug("Impact not set, is not a positive integer: "+impact);
                }
            }

            if(null!= priority){
                if(ServiceNowUtils.isPositiveInteger(priority)){
                    incident.setPriority(priority);
                }else{
                    debug("Priority not set, is not a positive integer: "+priority);
                }
            }

            // A null or blank string skips custom fields; otherwise the JSON is expected to be a
            // list of objects with "key" and "value" entries.
            if (null!=customFields && !customFields.isBlank()){


                // parse from json

                Gson gson = new Gson();

                // type of a list of key/value maps
                Type keyValueListType = new TypeToken<ArrayList<Map<String, String>>>(){}.getType();

                // Malformed JSON makes Gson throw JsonSyntaxException, which is unchecked and is
                // not caught by the IOException handlers below.
                List<Map<String,String>> dynamicValues = gson.fromJson(customFields, keyValueListType);

                // For example, [{"key":"u_env","value":"prod"},{"key":"u_env","value":"test"}]
                // gives {u_env=test}, because a repeated key overwrites the earlier value in the
                // HashMap.
                Map<String,String> fields = new HashMap<>();
                for(Map<String,String> value: dynamicValues){
                    fields.put(value.get("key"),value.get("value"));
                }

                //add to dynamic values
                incident.setDynamicValues(fields);

            }



                // A single create call carries every collected field; before this point the only
                // calls made are reads.
                Response<IncidentResult> response= service.createIncident(incident).execute();

                // Only a null body together with an error body is treated as a failure, and the
                // error text is printed first.
                if (null==response.body() && null!=response.errorBody()){
                    debug(response.errorBody().string());
                    throw new StepException("Error on ServiceNow Call.", IncidentFailureReason.ServiceError);
                }


                IncidentResult incidentResponse= response.body();
                // Reads the incident number from the result for the debug line, then returns the
                // whole result to the caller.
                debug("Incident: Number= "+ incidentResponse.getResult().getNumber());

                return incidentResponse;
        } catch (UnknownHostException e){

            // Caught before IOException because it is a subclass; both map to the same
            // ServiceError StepException, and the stack trace is printed only for other I/O
            // errors.
            debug("Unknown host exception");
            throw new StepException("Error on ServiceNow Call.", IncidentFailureReason.ServiceError);
        }

        catch (IOException e){
            e.printStackTrace();
            throw new StepException("Error on ServiceNow Call.", IncidentFailureReason.ServiceError);

        }



    }

    /**
     * Lets notifications run execute without handling exceptions: a StepException becomes false,
     * with its message on standard error, while unchecked exceptions still propagate.
     */
    public boolean executeForNotification(ServiceNowAPI service){
        try{
            execute(service);
            return true;
        }catch (StepException e ){
            error(e.getMessage());
            return false;
        }
    }




    /**
     * Output goes straight to standard output and standard error.
     */
    private void debug(Object msg){
        System.out.println(msg);
    }

    private void error(Object msg){
        System.err.println(msg);
    }

    @Override
    public String toString() {
        return "CreateIncident{" +
                "url='" + url + '\'' +
                ", login='" + login + '\'' +
                ", password='" + password + '\'' +
                ", caller='" + caller + '\'' +
                ", description='" + description + '\'' +
                ", shortDescription='" + shortDescription + '\'' +
                ", urgency='" + urgency + '\'' +
                ", impact='" + impact + '\'' +
                ", priority='" + priority + '\'' +
                ", assignmentGroup='" + assignmentGroup + '\'' +
                '}';
    }
}
