/*
 * Builds a ServiceNow change request from connection settings, an assignment group, a short
 * description and an optional state, and submits it through a ServiceNowAPI client. Callers
 * construct it, validate it with checkState (which throws) or checkStateForNotification (which
 * prints every problem and returns false), and only then call execute or executeForNotification.
 * Before the create call, execute may make extra API calls to turn a group name into a sys id and
 * a state label into its value. Network and HTTP errors surface as a StepException with
 * ServiceError, and the notification variant turns that into a boolean.
 */
package com.bradaria.plugins.servicenow;

import com.dtolabs.bradaria.core.execution.workflow.steps.StepException;
import com.bradaria.plugins.servicenow.api.ChangeRequest;
import com.bradaria.plugins.servicenow.api.ChangeResult;
import com.bradaria.plugins.servicenow.api.ServiceNowAPI;
import com.bradaria.plugins.servicenow.api.State;
import com.bradaria.plugins.servicenow.api.StatesResponse;
import com.bradaria.plugins.servicenow.api.SysGroupResult;
import com.bradaria.plugins.servicenow.util.ServiceNowUtils;

import java.io.IOException;
import java.net.UnknownHostException;

import retrofit2.Response;

public class CreateChange{
    private String url;
    private String login;
    private String password;
    private String group;
    private String description;
    private String state;


    /**
     * The url and login fall back to the plugin group's values only when they are null. An empty
     * string is kept and later rejected by the check methods. A null state stays null, and then no
     * state is sent.
     */
    CreateChange(String url, String login, String password, String group, String description, String state, ServiceNowPluginGroup pluginGroup){
        this.url = url!=null?url:pluginGroup.url;
        this.login = login!=null?login:pluginGroup.login;
        this.password = password!=null?password:pluginGroup.passwordKeyStoragePath;

        this.group = group;
        this.description = description;
        this.state = state;
    }

    /**
     * Stops at the first missing value. Missing connection settings raise an unchecked
     * IllegalStateException naming the project property to set. Missing step inputs raise a
     * StepException with WrongParameters. The state is optional and is not checked.
     */
    public void checkState() throws StepException {
        String baseProperty="project.plugin.WorkflowStep."+CreateChangeWorkflowStep.serviceName;

        if (ServiceNowUtils.isNotSet(url)){
            throw new IllegalStateException(baseProperty+".url configuration is required");
        }
        if (ServiceNowUtils.isNotSet(login)){
            throw new IllegalStateException(baseProperty+".login configuration is required");
        }
        if (ServiceNowUtils.isNotSet(password)){
            throw new IllegalStateException(baseProperty+".password-key-storage-path configuration is required");
        }

        if (ServiceNowUtils.isNotSet(group)) {
            throw  new StepException("group name or id configuration is required", IncidentFailureReason.WrongParameters);
        }


        if (ServiceNowUtils.isNotSet(description)) {
            throw new StepException("Short Description is required", IncidentFailureReason.WrongParameters);
        }
    }

    /**
     * Checks the same values as checkState but keeps going after a failure, so every missing value
     * is printed to standard error in one pass before false is returned.
     */
    public boolean checkStateForNotification(){
        boolean ret=true;
        String baseProperty="project.plugin.Notification."+ CreateChangeNotification.serviceName;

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


        if (ServiceNowUtils.isNotSet(group)) {
            error("group name or id configuration is required");
            ret=false;
        }


        if (ServiceNowUtils.isNotSet(description)) {
            error("Short Description is required ");
            ret=false;
        }

        return ret;
    }


    public ChangeResult execute(ServiceNowAPI service) throws StepException{
        try {

        ChangeRequest changeRequest= new ChangeRequest();
        changeRequest.setShortDescription(description);

        // An identifier is sent as is; anything else is treated as a group name and resolved to
        // its sys id.
        if (ServiceNowUtils.isUniqueRecordIdentifier(group)){
            changeRequest.setAssignmentGroup(group);
        }else{

            Response<SysGroupResult> sysGroupResponse = service.getSysUserGroupByName(group).execute();
            String groupId=null;

            // Exactly one match is required. Zero groups, several groups with that name, or a
            // lookup with no body all leave groupId null and end as GroupNotFound rather than
            // ServiceError.
            if(null!=sysGroupResponse.body()
                    && null!=sysGroupResponse.body().getResult()
                    && sysGroupResponse.body().getResult().length==1){
                groupId = sysGroupResponse.body().getResult()[0].getSysId();
            }

            if (null==groupId){
                throw  new StepException("Group not found.", IncidentFailureReason.GroupNotFound);
            }

            changeRequest.setAssignmentGroup(groupId);
        }

        if(null!=state){
            // A numeric state is sent unchanged; a label is matched case-insensitively against the
            // change states the API returns.
            if(ServiceNowUtils.isInteger(state) ){
                changeRequest.setState(state);
            }else{
                Response<StatesResponse> statesResponse=service.getChangeStates().execute();
                if (null==statesResponse.body() && null!=statesResponse.errorBody()){
                    debug(statesResponse.errorBody().string());
                    throw new StepException("Error on ServiceNow Call.", IncidentFailureReason.ServiceError);
                }



                String newStateNumber = null;

                // The loop does not stop on a match, so if two labels differ only in case, the
                // value of the last one wins.
                for (State result: statesResponse.body().getResult()){
                    if (result.getLabel().compareToIgnoreCase(state)==0){
                        newStateNumber=result.getValue();
                    }
                }

                if (null!=newStateNumber){
                    changeRequest.setState(newStateNumber);
                }else {
                    // An unknown label is not an error: the change is still created, without a
                    // state.
                    debug("State is not a integer nor is found: " + state);
                }
            }
        }

        Response<ChangeResult> response= service.createChange(changeRequest).execute();

        // Only a null body together with an error body counts as a failure here, and the error
        // text is printed before throwing.
        if (null==response.body() && null!=response.errorBody()){
            debug(response.errorBody().string());
            throw new StepException("Error on ServiceNow Call.", IncidentFailureReason.ServiceError);
        }


        //retrieve response
        ChangeResult changeResult= response.body();

        debug("Change: Number= "+ changeResult.getResult().getNumber());


            return changeResult;
        } catch (UnknownHostException e){

            // UnknownHostException is a subclass of IOException, so it must be caught first; both
            // end as the same ServiceError StepException.
            debug("Unknown host exception");
            throw new StepException("Error on ServiceNow Call.", IncidentFailureReason.ServiceError);
        }

        catch (IOException e){
            e.printStackTrace();
            throw new StepException("Error on ServiceNow Call.", IncidentFailureReason.ServiceError);



        }
    }

    /**
     * Runs execute for a notification and reports a StepException as false, with its message on
     * standard error; unchecked exceptions still propagate.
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
     * Messages go to standard output and standard error, not to the plugin logger.
     */
    private void debug(Object msg){
        System.out.println(msg);
    }

    private void error(Object msg){
        System.err.println(msg);
    }


}
