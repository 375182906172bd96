/*
 * Holds the Server array that Gson fills from the response's top-level result key, since the field
 * name matches it.
 */
package com.bradaria.plugins.servicenow.api;

public class ServerResult {
    private Server[] result;

    public Server[] getResult() {
        return result;
    }

    public void setResult(Server[] result) {
        this.result = result;
    }

    @Override
    public String toString(){
        String strResult = "";
        for(int i = 0; i < result.length; i++){
            // Unlike the other result holders, each entry ends with a comma and newline, which
            // puts one server on each line.
            strResult = strResult + result[i].toString() + ", \n";
        }
        return "Response [\nresult = " + strResult + "]";
    }
}
