/*
 * Public-field Gson binding for an attributes JSON object. Each field maps to the key in its
 * @SerializedName, and createdBy and lastModifiedBy parse into their own nested types. Callers
 * read the fields directly.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Attributes5 {

    @SerializedName("created")
    @Expose
    public String created
    @SerializedName("created_by")
    @Expose
    public CreateIncidentCreatedByData createdBy
    @SerializedName("created_by_uuid")
    @Expose
    public String createdByUuid
    /**
     * Declared as a String, where Attributes uses Object. A JSON number is read in as text, but an
     * object or array here makes Gson throw.
     */
    @SerializedName("default_choice_id")
    @Expose
    public String defaultChoiceId
    @SerializedName("deleted")
    @Expose
    public String deleted
    @SerializedName("last_modified_by")
    @Expose
    public CreateResponseLastModifiedBy lastModifiedBy
    /**
     * A separate key from last_modified_by_uuid below, and each key fills only its own field.
     */
    @SerializedName("last_modified_uuid")
    @Expose
    public String lastModifiedUuid
    @SerializedName("modified")
    @Expose
    public String modified
    @SerializedName("name")
    @Expose
    public String name
    @SerializedName("prerequisite")
    @Expose
    public String prerequisite
    @SerializedName("required")
    @Expose
    public Boolean required
    @SerializedName("table_id")
    @Expose
    public Integer tableId
    @SerializedName("type")
    @Expose
    public Integer type
    @SerializedName("choice_override")
    @Expose
    public String choiceOverride
    @SerializedName("last_modified_by_uuid")
    @Expose
    public String lastModifiedByUuid
    @SerializedName("object_id")
    @Expose
    public String objectId

}
