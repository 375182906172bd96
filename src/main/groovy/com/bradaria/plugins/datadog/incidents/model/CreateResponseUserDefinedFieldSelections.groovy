/*
 * Wraps the "user_defined_field_selections" block as a list of id and type references.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

public class CreateResponseUserDefinedFieldSelections {

    @SerializedName("data")
    @Expose
    public List<CreateResponseIdTypeData> data = null

}
