/*
 * Wraps the id/type reference of the user who last modified a custom field, under the key data.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CustomFieldLastModifiedByUser {
    @SerializedName("data")
    @Expose
    public IdTypeData data
}
