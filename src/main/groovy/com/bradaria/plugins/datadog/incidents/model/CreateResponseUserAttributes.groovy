/*
 * User profile strings are read from the JSON keys email, handle, icon, name and uuid, and any
 * absent key leaves its field null.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

public class CreateResponseUserAttributes {

    @SerializedName("email")
    @Expose
    public String email
    @SerializedName("handle")
    @Expose
    public String handle
    @SerializedName("icon")
    @Expose
    public String icon
    @SerializedName("name")
    @Expose
    public String name
    @SerializedName("uuid")
    @Expose
    public String uuid

}
