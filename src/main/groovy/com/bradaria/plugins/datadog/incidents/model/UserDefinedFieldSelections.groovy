/*
 * Gson wrapper holding a list of id and type entries under the JSON key data.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The shape matches UserDefinedFields. A response without a data key leaves the list null, not
 * empty.
 */
class UserDefinedFieldSelections {

    /**
     * A condensed view of an Incident Type for relationships.
     */
    @SerializedName("data")
    @Expose
    public List<UpdateIncidentResponseIdTypeData> data
}
