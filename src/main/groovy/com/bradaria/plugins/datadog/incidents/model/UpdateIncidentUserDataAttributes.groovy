/*
 * Gson model for the attributes of an updated incident field, with snake_case JSON keys mapped
 * onto camelCase Groovy fields.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateIncidentUserDataAttributes{

    /**
     * Timestamps such as created, deleted and modified are read as raw strings, so Gson does no
     * date parsing and the text keeps its received format.
     */
    @SerializedName("created")
    @Expose
    public String created
    /**
     * Creator and last modifier each come as a nested wrapper whose "data" holds the full user,
     * while the *_uuid fields keep only the identifier.
     */
    @SerializedName("created_by")
    @Expose
    public UpdateIncidentCreatedByUserData createdBy
    @SerializedName("created_by_uuid")
    @Expose
    public String createdByUuid
    @SerializedName("default_choice_id")
    @Expose
    public String defaultChoiceId
    @SerializedName("deleted")
    @Expose
    public String deleted
    @SerializedName("last_modified_by")
    @Expose
    public UpdateIncidentLastModifiedByData lastModifiedBy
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
    /**
     * Boxed types are used here and below, so a missing JSON key stays null instead of false or 0.
     */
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
