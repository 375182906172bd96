/*
 * Carries paging values from JSON: size, offset and next_offset. They are nullable Integers, so
 * absent keys stay null rather than zero.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Pagination {
    @SerializedName("size")
    @Expose
    private Integer size
    @SerializedName("next_offset")
    @Expose
    private Integer nextOffset
    @SerializedName("offset")
    @Expose
    private Integer offset
}
