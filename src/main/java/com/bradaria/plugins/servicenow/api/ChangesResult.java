/*
 * Holds the Change array that Gson fills from the response's top-level result key, since the field
 * name matches it.
 */
package com.bradaria.plugins.servicenow.api;

public class ChangesResult {
    private Change[] result;

    public Change[] getResult() {
        return result;
    }

    public void setResult(Change[] result) {
        this.result = result;
    }

    @Override
    public String toString(){
        String strResult = "";
        // Every entry, the last included, is followed by a comma and space; a null array throws
        // NullPointerException here.
        for(int i = 0; i < result.length; i++){
            strResult = strResult + result[i].toString()+ ", ";
        }
        return "Response [result = " + strResult + "]";
    }
}
