/*
 * Groups the related-object references of a JSON payload: services, teams, user-defined field
 * selections and user-defined fields, each in its own wrapper type.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Relationships {
    @SerializedName("services")
    @Expose
    public Services  services
    @SerializedName("teams")
    @Expose
    public Teams teams
    /**
     * Gson matches snake_case keys through the annotation, so the camelCase field names may
     * differ.
     */
    @SerializedName("user_defined_field_selections")
    @Expose
    public UserDefinedFieldSelections userDefinedFieldSelections
    @SerializedName("user_defined_fields")
    @Expose
    public UserDefinedFields userDefinedFields
}
