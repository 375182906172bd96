/*
 * Turns one ServiceNow record object into a Server by reading it twice. A first pass flattens each
 * top-level entry to a string, taking a reference object's display_value or value, and collects
 * these into a map. A second pass copies the entries into a plain map and runs them through a
 * separate lenient Gson, which fills the annotated Server fields. The string map is then attached
 * as the server's attributes, so getField can reach keys that have no field.
 */
package com.bradaria.plugins.servicenow.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.bradaria.plugins.servicenow.util.ServiceNowUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerDeserializerJson implements JsonDeserializer<Server> {
    static Logger logger = LoggerFactory.getLogger(ServerDeserializerJson.class);

    @Override
    public Server deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Built on each call and without this deserializer registered, so the fromJson below maps
        // fields by annotation instead of calling back into this method.
        Gson gson = new GsonBuilder().setLenient().registerTypeAdapterFactory(new IgnoreFailureTypeAdapterFactory())
                .create();
        // Throws IllegalStateException when the element is not a JSON object, such as an array.
        JsonObject jobject = json.getAsJsonObject();
        Map<String, Object> attributes = new HashMap<>();
        Map<String, String> parameters = new HashMap<>();


        for (Map.Entry<String, JsonElement> entry : jobject.entrySet()) {
            String key = entry.getKey();
            if (entry.getValue() != null) {
                try {
                    if(entry.getValue() instanceof JsonObject){
                        JsonElement value = entry.getValue();
                        if (value!=null) {
                            // Reference fields arrive as objects. display_value is kept with its
                            // quotes stripped. A "value" entry on the same object is taken, with its
                            // quotes stripped too, only when no display value was kept.
                            if (value.getAsJsonObject().get("display_value") != null) {
                                // toString returns JSON text, so the string web01 comes back
                                // wrapped in double quotes. The replace removes every double quote
                                // in the text, not just the enclosing pair.
                                String displayValue = value.getAsJsonObject().get("display_value").toString();
                                if(ServiceNowUtils.isSet(displayValue))
                                    parameters.put(key, displayValue.replace("\"",""));
                            }

                            if (!parameters.containsKey(key) && value.getAsJsonObject().get("value") != null) {
                                parameters.put(key, value.getAsJsonObject().get("value").toString().replace("\"",""));
                            }
                        }

                    } else {
                        // For a primitive this gives its text, so 4 becomes "4" and true becomes
                        // "true". A JSON null or a multi-element array throws here; the exception
                        // is caught below and the key is left out of the map.
                        String value = entry.getValue().getAsString();
                        if(ServiceNowUtils.isSet(value))
                            parameters.put(key, value);
                    }
                } catch (Exception e) {
                    // Only the message is logged, at info level, and the loop carries on, so one
                    // bad entry costs just its own key.
                    logger.info(e.getMessage());
                }
            }
        }

        Set<Map.Entry<String, JsonElement>> entrySet = jobject.entrySet();
        for(Map.Entry<String,JsonElement> entry : entrySet){
            // Keys that match no @SerializedName or field name are ignored by Gson in the fromJson
            // below. They survive only in the string map.
            attributes.put(entry.getKey(), jobject.get(entry.getKey()));
        }

        JsonElement jsonElement = gson.toJsonTree(attributes);

        Server server =  gson.fromJson(jsonElement, Server.class);
        // Replaces whatever Gson put in attributes with the flattened string map.
        server.setAttributes(parameters);
        return server;
    }
}
