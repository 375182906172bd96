/*
 * Fetches one ServiceNow incident by number and attaches the full record of its assignment group.
 * The constructor fills any null connection argument from the plugin group, and checkState rejects
 * missing values. execute then makes two calls through the given ServiceNowAPI: an incident query,
 * then a list of all user groups, which is matched against the incident's group id. Callers run
 * checkState before execute.
 */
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

public class ViewIncidentManager {

    private String number;
    private String login;
    private String password;
    private String url;

    /**
     * A null argument is replaced by the matching plugin group value, which is read only in that
     * case. An empty string is kept as it is and is then caught by checkState.
     */
    public ViewIncidentManager(String url, String login, String password, String number, ServiceNowPluginGroup pluginGroup) {

        this.url = url != null ? url : pluginGroup.url;
        this.login = login != null ? login : pluginGroup.login;
        this.password = password != null ? password : pluginGroup.passwordKeyStoragePath;
        this.number = number;
    }

    public void checkState() throws StepException {
        // For url, for example, the message reads
        // project.plugin.WorkflowStep.Service-Now-Incident-View.url configuration is required,
        // naming the property to set.
        String baseProperty = "project.plugin.WorkflowStep." + ViewIncidentWorkflowStep.serviceName;
        if (ServiceNowUtils.isNotSet(url)) {
            throw new IllegalStateException(baseProperty + ".url configuration is required");
        }

        if (ServiceNowUtils.isNotSet(login)) {
            throw new IllegalStateException(baseProperty + ".login configuration is required");
        }

        if (ServiceNowUtils.isNotSet(password)) {
            throw new IllegalStateException(baseProperty + ".password-key-storage-path configuration is required");
        }

        // Missing connection settings raise IllegalStateException, while a missing number raises a
        // StepException tagged WrongParameters.
        if (ServiceNowUtils.isNotSet(number)) {
            throw new StepException("Incident number is required", IncidentFailureReason.WrongParameters);
        }
    }

    public Incident execute(ServiceNowAPI service) throws StepException {

        try {
            Map<String, String> queryMap = new HashMap<>();

            // These query parameters ask ServiceNow to return display values for reference fields
            // while keeping their link data.
            queryMap.put("sysparm_display_value","true");
            queryMap.put("sysparm_exclude_reference_link","false");

            Response<IncidentsResult> idResponse = service.getIncidentQuery(number, queryMap).execute();

            // An error reply with no body is reported as IncidentNotFound, after the error body is
            // printed.
            if (null == idResponse.body() && null != idResponse.errorBody()) {
                debug("Can't find the Incident");
                debug(idResponse.errorBody().string());
                throw new StepException("Error on ServiceNow Call.", IncidentFailureReason.IncidentNotFound);
            }

            // A successful reply with no rows also counts as not found; otherwise only the first
            // row is used.
            if (null == idResponse.body().getResult() || idResponse.body().getResult().length == 0) {
                throw new StepException("Can't find the Incident.", IncidentFailureReason.IncidentNotFound);
            }

            Incident incident =  idResponse.body().getResult()[0];

            SysGroup assignmentGroup = null;

            // All user groups are fetched and scanned for the one whose sys_id equals the
            // incident's assignment group value.
            Response<SysGroupResult> groupResultResponse = service.getSysUserGroup().execute();
            if (null == groupResultResponse.body() && null != groupResultResponse.errorBody()) {
                debug(groupResultResponse.errorBody().string());
                throw new StepException("Error on ServiceNow Call.", IncidentFailureReason.ServiceError);
            }

            // If no group matches, or the incident has no assignment group, assignmentGroupInfo is
            // set to null; if several match, the last one wins.
            for (SysGroup group : groupResultResponse.body().getResult()) {
                if (incident.getAssignmentGroup() != null && group.getSysId().equals(incident.getAssignmentGroup().getValue())) {
                    assignmentGroup = group;
                }
            }

            incident.setAssignmentGroupInfo(assignmentGroup);

            return incident;

        } catch (UnknownHostException e) {
            // UnknownHostException is a subclass of IOException, so it must be caught first; both
            // end as a ServiceError StepException.
            debug("Unknown host exception");
            throw new StepException("Error on ServiceNow Call.", IncidentFailureReason.ServiceError);
        } catch (IOException e) {
            e.printStackTrace();
            throw new StepException("Error on ServiceNow Call.", IncidentFailureReason.ServiceError);
        }
    }

    /**
     * Writes to standard output, not to the Bradaria execution log.
     */
    private void debug(Object msg) {
        System.out.println(msg);
    }
}
