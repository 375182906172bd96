/*
 * Groups four relationship blocks, each a wrapper whose "data" list holds id and type pairs; a key
 * absent from the JSON leaves its field null.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

public class CreateResponseServiceRelationships {

    @SerializedName("services")
    @Expose
    public CreateResponseServices services
    @SerializedName("teams")
    @Expose
    public CreateResponseTeams teams
    /**
     * The snake-case JSON keys here and below map onto camel-case field names.
     */
    @SerializedName("user_defined_field_selections")
    @Expose
    public CreateResponseUserDefinedFieldSelections userDefinedFieldSelections
    @SerializedName("user_defined_fields")
    @Expose
    public CreateResponseUserDefinedFields userDefinedFields

}
