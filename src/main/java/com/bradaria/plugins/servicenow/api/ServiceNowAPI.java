/*
 * Declares the Retrofit calls made against ServiceNow's REST table API for incidents, change
 * requests, user groups, server configuration items, choice lists and the field dictionary. Each
 * method only builds a Call; nothing is sent until the caller executes or enqueues it. The
 * relative paths resolve against the base URL of the Retrofit instance that creates the interface.
 * @Query adds one named parameter and @QueryMap adds one parameter per map entry, after those
 * fixed in the path.
 */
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

public interface ServiceNowAPI {

    // Get Incident states
    @GET("api/now/v1/table/sys_choice?sysparm_query=nameSTARTSWITHincident%5EelementSTARTSWITHstate")
    Call<StatesResponse> getIncidentStates();

    // Get an Incident by number
    @GET("api/now/v1/table/incident?sysparm_limit=1")
    Call<IncidentsResult> getIncident(@Query("number") String number);

    /**
     * The number and the map entries are added alongside the fixed sysparm_limit=1, so at most one
     * incident is requested.
     */
    @GET("api/now/v1/table/incident?sysparm_limit=1")
    Call<IncidentsResult> getIncidentQuery(@Query("number") String number, @QueryMap Map<String, String> parameters);

    /**
     * No parameters are fixed here, so filtering, paging and field selection all come from the
     * map.
     */
    @GET("api/now/v1/table/incident")
    Call<IncidentsResult> getIncidents(@QueryMap Map<String, String> parameters);

    // Create an Incident
    @POST("api/now/v1/table/incident")
    Call<IncidentResult> createIncident(@Body IncidentRequest incidentRequest);

    // Update an Incident
    @PUT("api/now/v1/table/incident/{sysid}")
    Call<IncidentResult> updateIncident(@Path("sysid") String sysid, @Body IncidentRequest incidentRequest);

    // Get Incidents by Caller
    @GET("api/now/v1/table/incident")
    Call<IncidentsResult> getIncidentsByCaller(@Query("assigned_to") String caller);

    // Get Incidents by Caller and Status
    @GET("api/now/v1/table/incident")
    Call<IncidentsResult> getIncidentsByCallerAndStatus(@Query("assigned_to") String caller, @Query("state") String state);

    /**
     * The type fills the middle of the table name, so "linux" reads cmdb_ci_linux_server. These
     * server paths omit v1, and sysparm_display_value=true asks for display values in place of raw
     * values.
     */
    @GET("api/now/table/cmdb_ci_{type}_server?sysparm_display_value=true")
    Call<ServerResult> getSpecificServers(@Path("type") String type);

    @GET("api/now/table/cmdb_ci_{type}_server?sysparm_display_value=true")
    Call<ServerResult> getTypeServers(@Path("type") String type, @QueryMap Map<String, String> queryServer);

    /**
     * Takes the whole table name, so any table can be read into ServerResult.
     */
    @GET("api/now/table/{table}?sysparm_display_value=true")
    Call<ServerResult> getServers(@Path("table") String table, @QueryMap Map<String, String> parameters);


    /**
     * %5E is the encoded ^ that joins ServiceNow query conditions. This selects choices whose name
     * starts with change_request and whose element starts with state.
     */
    @GET("api/now/v1/table/sys_choice?sysparm_query=nameSTARTSWITHchange_request%5EelementSTARTSWITHstate")
    Call<StatesResponse> getChangeStates();

    @GET("api/now/v1/table/change_request?sysparm_limit=1")
    Call<ChangesResult> getChange(@Query("number") String number);

    @POST("api/now/v1/table/change_request")
    Call<ChangeResult> createChange(@Body ChangeRequest changeRequest);

    /**
     * With sysparm_limit=1, a name shared by several groups returns only one of them.
     */
    @GET("api/now/v1/table/sys_user_group?sysparm_limit=1")
    Call<SysGroupResult> getSysUserGroupByName(@Query("name") String name);

    @PUT("api/now/v1/table/change_request/{sysid}")
    Call<ChangeResult> updateChange(@Path("sysid") String sysid, @Body ChangeRequest changeRequest);

    @GET("api/now/v1/table/sys_user_group")
    Call<SysGroupResult> getSysUserGroup();

    /**
     * sysparm_fields limits each dictionary row to its label, mandatory flag and element name, and
     * the name query picks the table.
     */
    @GET("api/now/v1/table/sys_dictionary?sysparm_fields=column_label,mandatory,element")
    Call<TableFieldsResult> getTableDictionary(@Query("name") String table);

}
