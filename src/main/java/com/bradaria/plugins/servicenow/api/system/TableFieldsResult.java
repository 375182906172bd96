/*
 * Wraps the top-level JSON object whose "result" array Gson turns into a list of column
 * descriptions.
 */
package com.bradaria.plugins.servicenow.api.system;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TableFieldsResult {

    @SerializedName("result")
    @Expose
    private List<TableFields> result = null;

    public List<TableFields> getResult() {
        return result;
    }

    public void setResult(List<TableFields> result) {
        this.result = result;
    }

}
