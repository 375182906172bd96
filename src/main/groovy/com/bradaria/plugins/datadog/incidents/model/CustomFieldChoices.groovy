/*
 * Holds the id/type references under a custom field's choices relationship; the list stays null
 * when the key is absent.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CustomFieldChoices {
    @SerializedName("data")
    @Expose
    public List<IdTypeData> data = null
}
