/*
 * Gson model of the relationships on a response choice: linked choices, the chosen item, its
 * field, and the creator and last modifier.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CreateResponseChoiceRelationships {

    @SerializedName("choices")
    @Expose
    public Choices1 choices

    @SerializedName("choice")
    @Expose
    public Choice1 choice

    @SerializedName("field")
    @Expose
    public CreateResponseField field

    /**
     * Same wrapper type as CreateResponseAttributes.createdBy.
     */
    @SerializedName("created_by")
    @Expose
    public CreateIncidentCreatedByData createdBy

    @SerializedName("last_modified_by")
    @Expose
    public CreateResponseLastModifiedBy lastModifiedBy

}
