/*
 * Holds a user's login name and sys_id, which Gson reads from the JSON keys user_name and sys_id.
 */
package com.bradaria.plugins.servicenow.api;

import com.google.gson.annotations.SerializedName;

public class User {
    @SerializedName("user_name") private String username;
    @SerializedName("sys_id") private String sysId;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSysId() {
        return sysId;
    }

    public void setSysId(String sysId) {
        this.sysId = sysId;
    }

    @Override
    public String toString() {
        // Both values are single-quoted, so a missing one prints as 'null'.
        return "{sys_id:\'" + sysId + "\', user_name:\'" + username + "\'}";
    }
}
