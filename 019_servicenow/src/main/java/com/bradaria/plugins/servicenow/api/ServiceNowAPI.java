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
 * Retrofit endpoint definitions. Paths are relative, so they resolve under the Retrofit base URL.
 */
public interface ServiceNowAPI {

    //Incidents
    @GET("api/now/v1/table/sys_choice?sysparm_query=nameSTARTSWITHincident%5EelementSTARTSWITHstate")
    Call<StatesResponse> getIncidentStates();

    /**
     * sysparm_limit=1 caps the result array at one incident even when several records match the
     * number.
     */
    @GET("api/now/v1/table/incident?sysparm_limit=1")
    Call<IncidentsResult> getIncident(@Query("number") String number);

    /**
     * Entries from params are added as extra query parameters alongside number and the fixed
     * limit.
     */
    @GET("api/now/v1/table/incident?sysparm_limit=1")
    Call<IncidentsResult> getIncidentQuery(@Query("number") String number, @QueryMap Map<String, String> params);

    /**
     * Unfiltered apart from whatever params supplies, so the server's default page size applies
     * unless params sets it.
     */
    @GET("api/now/v1/table/incident")
    Call<IncidentsResult> getIncidents(@QueryMap Map<String, String> params);

    @POST("api/now/v1/table/incident")
    Call<IncidentResult> createIncident(@Body IncidentRequest body);

    /**
     * sysId is the record's sys_id, not its number. Retrofit URL-encodes it into the path segment.
     */
    @PUT("api/now/v1/table/incident/{sysid}")
    Call<IncidentResult> updateIncident(@Path("sysid") String sysId, @Body IncidentRequest body);

    /**
     * Filters on assigned_to, even though the method names say caller.
     */
    @GET("api/now/v1/table/incident")
    Call<IncidentsResult> getIncidentsByCaller(@Query("assigned_to") String assignedTo);

    @GET("api/now/v1/table/incident")
    Call<IncidentsResult> getIncidentsByCallerAndStatus(@Query("assigned_to") String assignedTo, @Query("state") String state);

    //Servers
    @GET("api/now/table/cmdb_ci_{type}_server")
    Call<ServerResult> getEspecificServers(@Path("type") String name);

    //Changes
    @GET("api/now/v1/table/sys_choice?sysparm_query=nameSTARTSWITHchange_request%5EelementSTARTSWITHstate")
    Call<StatesResponse> getChangeStates();

    /**
     * As with incidents, at most one change comes back for the number.
     */
    @GET("api/now/v1/table/change_request?sysparm_limit=1")
    Call<ChangesResult> getChange(@Query("number") String number);

    @POST("api/now/v1/table/change_request")
    Call<ChangeResult> createChange(@Body ChangeRequest body);

    /**
     * At most one group is returned for the given name.
     */
    @GET("api/now/v1/table/sys_user_group?sysparm_limit=1")
    Call<SysGroupResult> getSysUserGroupByName(@Query("name") String name);

    /**
     * Takes the sys_id, not the change number.
     */
    @PUT("api/now/v1/table/change_request/{sysid}")
    Call<ChangeResult> updateChange(@Path("sysid") String sysId, @Body ChangeRequest body);

    //Groups
    @GET("api/now/v1/table/sys_user_group")
    Call<SysGroupResult> getSysUserGroup();
    
    //Table Fields
    @GET("api/now/v1/table/sys_dictionary?sysparm_fields=column_label,mandatory,element")
    Call<TableFieldsResult> getTableDictionary(@Query("name") String tableName);

}
