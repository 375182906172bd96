/*
 * Groups a custom field's relationship links; Gson maps the snake_case keys choices,
 * created_by_user and last_modified_by_user onto these camelCase fields, and each stays null when
 * absent.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CustomFieldsRelationships {
    @SerializedName("choices")
    @Expose
    public CustomFieldChoices choices
    @SerializedName("created_by_user")
    @Expose
    public CustomFieldCreatedByUser createdByUser
    @SerializedName("last_modified_by_user")
    @Expose
    public CustomFieldLastModifiedByUser lastModifiedByUser
}
