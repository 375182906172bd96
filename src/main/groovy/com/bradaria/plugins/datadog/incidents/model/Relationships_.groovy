/*
 * Collects the relationship references found on field, choice and audit objects, each in its own
 * wrapper type, under the JSON keys shown.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Relationships_ {
    @SerializedName("choices")
    @Expose
    public Choices choices
    @SerializedName("choice")
    @Expose
    public Choice choice
    @SerializedName("field")
    @Expose
    public Field field
    /**
     * Keys created_by and last_modified_by hold user references typed with the UpdateIncident data
     * classes.
     */
    @SerializedName("created_by")
    @Expose
    public UpdateIncidentCreatedByData createdBy
    @SerializedName("last_modified_by")
    @Expose
    public UpdateIncidentLastModifiedByData lastModifiedBy

}
