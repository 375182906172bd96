package com.bradaria.plugins.servicenow.api;

import com.bradaria.plugins.servicenow.api.system.TableFieldsResult;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Interface for an abstraction of the ServiceNow API.
 */
public interface ServiceNowAPI {

    /**
     * The query is already URL-encoded: %5E is '^', the ServiceNow encoded-query AND, so this
     * selects sys_choice rows whose name starts with incident and whose element starts with state.
     */
    @GET("api/now/v1/table/sys_choice?sysparm_query=nameSTARTSWITHincident%5EelementSTARTSWITHstate")
    Call<StatesResponse> getIncidentStates();

    /**
     * sysparm_limit=1 is fixed in the path and the number is appended as a query parameter, so at
     * most one incident comes back.
     */
    @GET("api/now/v1/table/incident?sysparm_limit=1")
    Call<IncidentsResult> getIncident(@Query("number") String incidentNum);

    /**
     * Map entries are appended after the fixed sysparm_limit=1; a sysparm_limit entry in the map
     * would put that parameter in the URL twice.
     */
    @GET("api/now/v1/table/incident?sysparm_limit=1")
    Call<IncidentsResult> getIncidentQuery(@Query("number") String incidentNum, @QueryMap Map<String, String> queryMap);

    @GET("api/now/v1/table/incident")
    Call<IncidentsResult> getIncidents(@QueryMap Map<String, String> queryMap);

    @POST("api/now/v1/table/incident")
    Call<IncidentResult> createIncident(@Body IncidentRequest incident);

    @PUT("api/now/v1/table/incident/{sysid}")
    Call<IncidentResult> updateIncident(@Path("sysid") String sysid, @Body IncidentRequest incidentRequest);

    @GET("api/now/v1/table/incident")
    Call<IncidentsResult> getIncidentsByCaller(@Query("assigned_to") String username);

    @GET("api/now/v1/table/incident")
    Call<IncidentsResult> getIncidentsByCallerAndStatus(@Query("assigned_to") String username,@Query("state") String state);

    /**
     * This path has no v1 segment, unlike the incident calls. The type fills the table name, e.g.
     * "linux" gives cmdb_ci_linux_server.
     */
    @GET("api/now/table/cmdb_ci_{type}_server?sysparm_display_value=true")
    Call<ServerResult> getTypeServers(@Path("type") String type, @QueryMap Map<String, String> queryServer);

    @GET("api/now/table/{table}?sysparm_display_value=true")
    Call<ServerResult> getServers(@Path("table") String table, @QueryMap Map<String, String> queryServer);

    /**
     * Same encoded filter as getIncidentStates, for change_request.
     */
    @GET("api/now/v1/table/sys_choice?sysparm_query=nameSTARTSWITHchange_request%5EelementSTARTSWITHstate")
    Call<StatesResponse> getChangeStates();

    @GET("api/now/v1/table/change_request?sysparm_limit=1")
    Call<ChangesResult> getChange(@Query("number") String changeNum);

    @POST("api/now/v1/table/change_request")
    Call<ChangeResult> createChange(@Body ChangeRequest changeRequest);

    @GET("api/now/v1/table/sys_user_group?sysparm_limit=1")
    Call<SysGroupResult> getSysUserGroupByName(@Query("name") String name);

    @PUT("api/now/v1/table/change_request/{sysid}")
    Call<ChangeResult> updateChange(@Path("sysid") String sysid, @Body ChangeRequest changeRequest);

    /**
     * Returns only name, id and sys_id for every group, with no limit set here.
     */
    @GET("api/now/v1/table/sys_user_group?sysparm_fields=name,id,sys_id")
    Call<SysGroupResult> getSysUserGroup();

    /**
     * Filters sys_dictionary by table name and returns only label, mandatory flag and element.
     */
    @GET("api/now/v1/table/sys_dictionary?sysparm_fields=column_label,mandatory,element")
    Call<TableFieldsResult> getTableDictionary(@Query("name") String tableName);
}
