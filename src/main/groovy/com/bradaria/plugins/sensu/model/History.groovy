/*
 * One past check result, with its executed time read through the UnixTimeToDate Gson adapter into
 * a Date.
 */
package com.bradaria.plugins.sensu.model

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

class History {

    @SerializedName("status")
    Integer status

    @SerializedName("executed")
    @JsonAdapter(UnixTimeToDate.class)
    Date executed

}
