/*
 * Gson wrapper holding a list of id and type entries under the JSON key data.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The shape matches UserDefinedFieldSelections. A missing data key leaves the list null rather
 * than empty.
 */
class UserDefinedFields {

    /**
     * A condensed view of an Incident Type for relationships.
     */
    @SerializedName("data")
    @Expose
    public List<UpdateIncidentResponseIdTypeData> data
}
