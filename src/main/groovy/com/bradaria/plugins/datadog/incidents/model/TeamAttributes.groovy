/*
 * Gson model of a team's name and its created and modified values, all kept as plain public
 * strings.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TeamAttributes {
    @SerializedName("created")
    @Expose
    public String created

    @SerializedName("modified")
    @Expose
    public String modified

    @SerializedName("name")
    @Expose
    public String name


}
