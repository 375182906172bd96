/*
 * Lists the incidents raised by a caller, optionally filtered by one state, and prints a summary
 * of each. execute first loads the incident state list into two maps, one for each direction
 * between value and label. It then queries incidents by caller alone, or by caller and resolved
 * state value, and hands the result to checkResult. checkResult rejects an empty result and prints
 * each incident with its state label. Because checkResult reads the maps that execute fills, it
 * only works after execute has loaded them.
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
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;

public class RetrieveIncidents {

    private String url;
    private String login;
    private String password;
    private String caller;
    private String state;

    /**
     * Both maps are rebuilt on each execute call. statesByNumber turns a state value into its
     * label for printing, and statesByLabel turns a label into its value for resolving the state
     * argument. With duplicate keys, the last entry read is kept.
     */
    private Map<String, String> statesByNumber;
    private Map<String, String> statesByLabel;

    RetrieveIncidents(
            final String url,
            final String login,
            final String password,
            final String caller,
            final String state,
            final ServiceNowPluginGroup pluginGroup
            ){
        // Only a null argument falls back to the plugin group; on fallback the password field
        // takes the group's key storage path.
        this.url = null != url ? url : pluginGroup.url;
        this.login = null != login ? login : pluginGroup.login;
        this.password = null != password ? password : pluginGroup.passwordKeyStoragePath;
        this.caller = caller;
        this.state = state;

    }

    /**
     * State is optional here, so beyond the connection settings only the caller is required; a
     * missing caller raises StepException with WrongParameters.
     */
    public void checkState() throws StepException {
        String baseProperty = "project.plugin.WorkflowStep." + CheckAssignedIncidentWorkflowStep.serviceName;
        if (ServiceNowUtils.isNotSet(url)) {
            throw new IllegalStateException(baseProperty + ".url configuration is required");
        }

        if (ServiceNowUtils.isNotSet(login)) {
            throw new IllegalStateException(baseProperty + ".login configuration is required");
        }

        if (ServiceNowUtils.isNotSet(password)) {
            throw new IllegalStateException(baseProperty + ".password-key-storage-path configuration is required");
        }
        if (ServiceNowUtils.isNotSet(caller)) {
            throw new StepException("Caller username is required", IncidentFailureReason.WrongParameters);
        }

    }


    public IncidentsResult execute(final ServiceNowAPI service) throws StepException {
        try {

            String stateNumber = null;

            // Fresh maps on each call keep states from an earlier execute from carrying over.
            statesByNumber = new HashedMap();
            statesByLabel = new HashedMap();


            // The state list is fetched even when no state filter is given, because checkResult
            // needs it to print labels.
            retrofit2.Response<StatesResponse> statesResponse = service.getIncidentStates().execute();
            if (null == statesResponse.body() && null != statesResponse.errorBody()) {
                debug(statesResponse.errorBody().string());
                throw new StepException("Error on ServiceNow Call.", IncidentFailureReason.ServiceError);
            }
            for (State result : statesResponse.body().getResult()) {
                statesByNumber.put(result.getValue(),result.getLabel());
                statesByLabel.put(result.getLabel(),result.getValue());
            }

            // With no state given, every incident of the caller is returned regardless of state.
            if(ServiceNowUtils.isNotSet(state)){
                retrofit2.Response<IncidentsResult> idResponse = service.getIncidentsByCaller(caller).execute();
                if (null == idResponse.body() && null != idResponse.errorBody()) {
                    debug("Error on Service");
                    debug(idResponse.errorBody().string());
                    throw new StepException("Error on ServiceNow Call.", IncidentFailureReason.ServiceError);
                }
                return checkResult(idResponse.body());
            }

            if(ServiceNowUtils.isPositiveInteger(state)){
                stateNumber = state;
            }else{
                // The map lookup is exact, so the label's case must match, unlike the
                // single-incident lookup, which ignores case; e.g. "new" finds nothing when the
                // label is "New".
                stateNumber = statesByLabel.get(state);
            }

            // Null means the label is not a key of statesByLabel, so the incident query is
            // skipped.
            if(null == stateNumber){
                throw new StepException("Can't find the State.", IncidentFailureReason.StateNotFound);
            }

            retrofit2.Response<IncidentsResult> idResponse = service.getIncidentsByCallerAndStatus(caller,stateNumber).execute();

            // An error body here is reported as IncidentNotFound, while the same case in the
            // caller-only query is reported as ServiceError.
            if (null == idResponse.body() && null != idResponse.errorBody()) {
                debug("No incidents assigned.");
                debug(idResponse.errorBody().string());
                throw new StepException("No assigned Incidents.", IncidentFailureReason.IncidentNotFound);
            }

            return checkResult(idResponse.body());

        } catch (java.net.UnknownHostException e) {
            // Placed before the IOException catch, since UnknownHostException is its subclass.
            debug("Unknown host exception");
            throw new StepException("Error on ServiceNow Call.", IncidentFailureReason.ServiceError);
        }catch (IOException e) {
            e.printStackTrace();
            throw new StepException("Error on ServiceNow Call.", IncidentFailureReason.ServiceError);
        }


    }

    /**
     * Throws IncidentNotFound when the result array is null or empty; otherwise it prints each
     * incident and returns the input unchanged.
     */
    private IncidentsResult checkResult(IncidentsResult input) throws StepException {
        if (null == input.getResult() || input.getResult().length == 0) {
            debug("No incidents assigned.");
            throw new StepException("No assigned Incidents.", IncidentFailureReason.IncidentNotFound);
        }else{
            debug("Found "+input.getResult().length+" incidents.");

            for(final Incident incident : input.getResult()){
                debug("Incident:");
                debug("Number: "+incident.getNumber());
                // A state value missing from statesByNumber prints as "State: null".
                debug("State: " + statesByNumber.get(incident.getState()));
                debug("Description: "+ incident.getShortDescription());
                debug("Impact: "+ incident.getImpact());
                debug("Priority: "+ incident.getPriority());
                debug("Urgency: "+ incident.getUrgency());
                debug("\n\n");
            }

            return input;
        }
    }

    /**
     * Writes to standard output rather than a logger.
     */
    private void debug(Object msg){
        System.out.println(msg);
    }
}
