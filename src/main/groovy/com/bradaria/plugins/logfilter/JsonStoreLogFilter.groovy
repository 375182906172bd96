/*
 * Gathers a step's normal log output into one buffer, then parses it as JSON and publishes the
 * result to the job's output context. init must run first, since it creates the buffer and takes
 * the output context. handleEvent appends each qualifying log message. complete parses only if
 * something was captured, and can re-log the raw text as JSON data. Invalid JSON is logged at
 * level 0 and rethrown.
 */
package com.bradaria.plugins.logfilter

import com.dtolabs.bradaria.core.execution.workflow.OutputContext
import com.dtolabs.bradaria.core.logging.LogEventControl
import com.dtolabs.bradaria.core.logging.LogLevel
import com.dtolabs.bradaria.core.logging.PluginLoggingContext
import com.dtolabs.bradaria.core.plugins.Plugin
import com.dtolabs.bradaria.plugins.descriptions.PluginDescription
import com.dtolabs.bradaria.plugins.descriptions.PluginProperty
import com.dtolabs.bradaria.plugins.logging.LogFilterPlugin
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonSyntaxException
import com.google.gson.TypeAdapter

@Plugin(service = 'LogFilter', name = JsonStoreLogFilter.PROVIDER_NAME)
@PluginDescription(
        title = JsonStoreLogFilter.PROVIDER_TITLE,
        description = JsonStoreLogFilter.PROVIDER_DESCRIPTION
)
class JsonStoreLogFilter implements LogFilterPlugin {
    public static final String PROVIDER_NAME = "json-store-filter"
    public static final String PROVIDER_TITLE = "Loop / Log Filter / Store and Validate JSON "
    public static final String PROVIDER_DESCRIPTION = "Validate JSON object/array and store it in the job context"

    @PluginProperty(
            title = 'Log Data',
            description = 'If true, log the captured data', defaultValue = "false"
    )
    Boolean logData

    @PluginProperty(
            title = 'Group',
            description = 'Context group ', defaultValue = "data"
    )
    String group="data"

    @PluginProperty(
            title = 'Path',
            description = '(Optional) key context path. Used if the json string is an array, the full json value will be storage in `${Group.Path}`.', defaultValue = "json"
    )
    String path="json"

    /**
     * Messages are appended with no separator, so JSON split across lines is joined directly, e.g.
     * `{"a":` then `"1"}` becomes `{"a":"1"}`.
     */
    private StringBuffer buffer
    OutputContext outputContext
    Map<String, String> allData

    @Override
    void init(final PluginLoggingContext context) {
        outputContext=context.outputContext
        buffer = new StringBuffer()
        allData= [:]
    }

    @Override
    void handleEvent(final PluginLoggingContext context, final LogEventControl event) {
        // Only plain log events at NORMAL level with a non-empty message are captured; null or
        // empty messages are skipped by the safe-navigation check.
        if (event.eventType == 'log' && event.loglevel == LogLevel.NORMAL && event.message?.length() > 0) {
            buffer.append(event.message)
        }
    }

    @Override
    void complete(final PluginLoggingContext context) {
        // Skipping an empty buffer keeps steps with no output from failing on a parse error.
        if(buffer.size()>0) {
            processJson(context)

            if(logData){
                // The metadata marks the logged content as JSON with a table title.
                context.log(2, buffer.toString(),['content-data-type':'application/json','content-meta:table-title':"Key Value Data: Results"])
            }
        }
    }

    // Objects are stored key by key under the group; anything else is stored whole under the path key
    void processJson(final PluginLoggingContext context){
        try {
            // Parsing into a generic JsonElement first tells objects apart from arrays and
            // primitives before choosing how to store them.
            TypeAdapter strictAdapter = new Gson().getAdapter(JsonElement.class)
            def result = strictAdapter.fromJson(buffer.toString())
            if(result.isJsonObject()){
                // A nested object or array is stored as its JSON text, e.g. {"a":{"b":1}} gives a={"b":1}.
                Map<String, String> map = result.getAsJsonObject().entrySet().collectEntries {
                    [(it.key): it.value.isJsonNull() ? null : it.value.isJsonPrimitive() ? it.value.asString : it.value.toString()]
                }
                outputContext.addOutput(group, map)
            }
            else{
               // For example, buffer `[1,2]` with the default group and path stores the raw text
               // "[1,2]" under data.json.
               outputContext.addOutput(group, [(path ):buffer.toString()])
            }
        } catch (JsonSyntaxException e) {
            context.log(0, "[error] invalid json object: " + e.message)
            // Rethrowing after logging lets the failure propagate out of complete instead of being
            // swallowed.
            throw new Exception("[error] invalid json object: " + e.message)
        } catch (IOException e) {
            context.log(0, "[error] invalid json object: " + e.message)
            throw new Exception("[error] invalid json object: " + e.message)
        }
    }
}
