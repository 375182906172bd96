/*
 * Gson model of a task's attributes, where SerializedName maps the JSON snake_case keys to
 * camelCase fields.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TaskResponseAttributes {

    /**
     * Held as a plain String, and no date parsing happens in this class.
     */
    @SerializedName("completed")
    @Expose
    String completed

    @SerializedName("content")
    @Expose
    String content

    @SerializedName("created")
    @Expose
    String created

    /**
     * A nested object, unlike the plain created_by_uuid string below it.
     */
    @SerializedName("created_by")
    @Expose
    TaskCreatedBy createdBy

    @SerializedName("created_by_uuid")
    @Expose
    String createdByUuid

    @SerializedName("incident_id")
    @Expose
    String incidentId

    @SerializedName("last_modified_by")
    @Expose
    TaskLastModifiedBy lastModifiedBy

    @SerializedName("last_modified_uuid")
    @Expose
    String lastModifiedUuid

    @SerializedName("modified")
    @Expose
    String modified

}
