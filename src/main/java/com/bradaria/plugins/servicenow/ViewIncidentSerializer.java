package com.bradaria.plugins.servicenow;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.bradaria.plugins.servicenow.api.Incident;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Serializes an incident as a flat json object built from its map values,
 * skipping the attributes whose value is null or empty.
 */
public class ViewIncidentSerializer  implements JsonSerializer<Incident> {

    @Override
    public JsonElement serialize(final Incident src, final Type typeOfSrc, final JsonSerializationContext context) {

        JsonObject jsonIncident = new JsonObject();



        // toMap yields strings only, so the output is flat with string values and no nested
        // reference objects. Key order follows the map's iteration order.
        Map<String, String> fields = src.toMap();

        fields.entrySet().stream().forEach(e -> {
            if(e.getValue()!=null && !e.getValue().isEmpty()){
                jsonIncident.addProperty(e.getKey(),e.getValue());

            }
        });

        return jsonIncident;
    }
}
