/*
 * A sys_user_group row; Incident.toMap prefers its name when naming the assignment group.
 */
package com.bradaria.plugins.servicenow.api;

import com.google.gson.annotations.SerializedName;

/**
 * One sys_user_group row.
 */
public class SysGroup {
    @SerializedName("sys_id")
    private String sysId;
    private String name;

    public String getSysId() { return sysId; }
    public String getName() { return name; }
}
