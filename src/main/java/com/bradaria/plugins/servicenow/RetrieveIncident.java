/*
 * Checks that a ServiceNow incident, found by its number, is in a wanted state. The constructor
 * fills any null connection setting from the plugin group. checkState validates those settings and
 * the step parameters. execute turns the wanted state into its numeric value, fetches the incident
 * and returns the result when either of the incident's two state fields agrees. execute does not
 * repeat checkState's checks, so checkState has to run first for missing input to be caught before
 * any API call.
 */
package com.bradaria.plugins.servicenow;

import com.dtolabs.bradaria.core.execution.workflow.steps.StepException;
import com.bradaria.plugins.servicenow.api.Incident;
import com.bradaria.plugins.servicenow.api.IncidentsResult;
import com.bradaria.plugins.servicenow.api.ServiceNowAPI;
import com.bradaria.plugins.servicenow.api.State;
import com.bradaria.plugins.servicenow.api.StatesResponse;
import com.bradaria.plugins.servicenow.util.ServiceNowUtils;

import java.io.IOException;

public class RetrieveIncident {

    private String url;
    private String login;
    private String password;
    private String number;
    private String state;

    /**
     * Only a null argument falls back to the plugin group; an empty string is kept as given. The
     * group is read only when one of the three connection arguments is null.
     */
    RetrieveIncident(
            final String url,
            final String login,
            final String password,
            final String number,
            final String state,
            final ServiceNowPluginGroup pluginGroup
    ){
        this.url = null != url ? url : pluginGroup.url;
        this.login = null != login ? login : pluginGroup.login;
        // On fallback this field takes the group's key storage path rather than a password value.
        this.password = null != password ? password : pluginGroup.passwordKeyStoragePath;
        this.number = number;
        this.state = state;

    }

    /**
     * Checks run in a fixed order and the first missing value throws. Missing connection settings
     * raise the unchecked IllegalStateException naming the project property, while a missing
     * number or state raises StepException with WrongParameters.
     */
    public void checkState() throws StepException {
        String baseProperty = "project.plugin.WorkflowStep." + CheckIncidentWorkflowStep.serviceName;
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
        if (ServiceNowUtils.isNotSet(state)) {
            throw new StepException("State is required ", IncidentFailureReason.WrongParameters);
        }

    }


    /**
     * Returns the whole IncidentsResult once the first incident found for the number has the
     * wanted state.
     */
    public IncidentsResult execute(final ServiceNowAPI service) throws StepException {
        try {

            String newStateNumber = null;

            // Uses isPositiveInteger, where the change lookup uses isInteger; any other value is
            // treated as a label and resolved through the incident state list.
            if(ServiceNowUtils.isPositiveInteger(state)){
                newStateNumber = state;
            }else{
                retrofit2.Response<StatesResponse> statesResponse = service.getIncidentStates().execute();
                if (null == statesResponse.body() && null != statesResponse.errorBody()) {
                    debug(statesResponse.errorBody().string());
                    throw new StepException("Error on ServiceNow Call.", IncidentFailureReason.ServiceError);
                }

                // No break on a match, so with several labels equal ignoring case the last one's
                // value is kept; e.g. "in progress" matches a label "In Progress".
                for (State result : statesResponse.body().getResult()) {
                    if(result.getLabel().compareToIgnoreCase(state) == 0){
                        newStateNumber = result.getValue();
                    }
                }
            }

            // Still null when no label matched, so the incident is never fetched.
            if(null == newStateNumber){
                throw new StepException("State does not match.", IncidentFailureReason.StateNotFound);
            }

            retrofit2.Response<IncidentsResult> idResponse = service.getIncident(number).execute();
            if (null == idResponse.body() && null != idResponse.errorBody()) {
                debug("Can't find the Incident");
                debug(idResponse.errorBody().string());
                throw new StepException("Error on ServiceNow Call.", IncidentFailureReason.IncidentNotFound);
            }
            if (null == idResponse.body().getResult() || idResponse.body().getResult().length == 0) {
                throw new StepException("Can't find the Incident.", IncidentFailureReason.IncidentNotFound);
            }

            // Only the first returned incident is checked; any others are returned unchecked.
            Incident incident = idResponse.body().getResult()[0];

            // The incident passes if either its state or its incident state equals the wanted
            // value as a string, ignoring case. For example, with wanted "2", state "1" and
            // incident state "2", it passes.
            if(incident.getState().compareToIgnoreCase(newStateNumber) != 0 && incident.getIncidentState().compareToIgnoreCase(newStateNumber) != 0){
                throw new StepException("Incident status don't match.", IncidentFailureReason.WrongStatus);
            }else{
                debug("State match");
                return idResponse.body();
            }

        } catch (java.net.UnknownHostException e) {
            // This catch must come before the IOException one, since UnknownHostException is its
            // subclass.
            debug("Unknown host exception");
            throw new StepException("Error on ServiceNow Call.", IncidentFailureReason.ServiceError);
        }catch (IOException e) {
            e.printStackTrace();
            throw new StepException("Error on ServiceNow Call.", IncidentFailureReason.ServiceError);
        }


    }

    /**
     * Writes to standard output rather than a logger.
     */
    private void debug(Object msg){
        System.out.println(msg);
    }
}
