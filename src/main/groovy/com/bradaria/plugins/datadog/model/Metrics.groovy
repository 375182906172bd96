/*
 * Holds CPU, I/O wait and load readings, which Gson fills from the JSON keys named in the
 * annotations.
 */
package com.bradaria.plugins.datadog.model

import com.google.gson.annotations.SerializedName

/**
 * The fields are boxed Doubles, so a key missing from the JSON leaves its field null, not zero.
 */
class Metrics {

    
    /**
     * CPU metric (double)
     */
    @SerializedName("cpu")
    Double cpu


    
    /**
     * I/O wait metric (double)
     */
    @SerializedName("iowait")
    Double iowait


    
    /**
     * Load metric (double)
     */
    @SerializedName("load")
    Double load

}
