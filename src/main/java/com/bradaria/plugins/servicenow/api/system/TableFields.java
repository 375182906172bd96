/*
 * Holds one column description from a JSON table-schema response, with Gson filling each field
 * from the JSON key named in its annotation.
 */
package com.bradaria.plugins.servicenow.api.system;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TableFields {

    @SerializedName("column_label")
    @Expose
    private String columnLabel;
    /**
     * Kept as a string, so it carries the JSON text as given rather than a parsed boolean.
     */
    @SerializedName("mandatory")
    @Expose
    private String mandatory;
    @SerializedName("element")
    @Expose
    private String element;

    public String getColumnLabel() {
        return columnLabel;
    }

    public void setColumnLabel(String columnLabel) {
        this.columnLabel = columnLabel;
    }

    public String getMandatory() {
        return mandatory;
    }

    public void setMandatory(String mandatory) {
        this.mandatory = mandatory;
    }

    public String getElement() {
        return element;
    }

    public void setElement(String element) {
        this.element = element;
    }

}
