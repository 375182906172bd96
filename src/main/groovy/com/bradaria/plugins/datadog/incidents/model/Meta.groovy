/*
 * Gson model whose "pagination" key fills a private Pagination field.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class  Meta{
    @SerializedName("pagination")
    @Expose
    private Pagination pagination
}
