/*
 * Gson fills this from the nested logs_agent object, which holds only a transport string.
 */
package com.bradaria.plugins.datadog.model

import com.google.gson.annotations.SerializedName

class LogsAgent {

    @SerializedName("transport")
    String transport

}
