/*
 * Gson model of the execute-check reply, holding only the integer issued value.
 */
package com.bradaria.plugins.sensu.model

import com.google.gson.annotations.SerializedName

class Issued {
    @SerializedName("issued")
    Integer issued
}
