/*
 * Serializes an IncidentRequest by copying each entry of its toMap result into a flat JSON object
 * of string properties. Dynamic values therefore appear as top-level keys beside the fixed fields.
 */
package com.bradaria.plugins.servicenow.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Map;

public class IncidentRequestSerializerJson implements JsonSerializer<IncidentRequest> {

    @Override
    public JsonElement serialize(IncidentRequest incidentRequest, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonIncident = new JsonObject();

        Map<String, String> fields = incidentRequest.toMap();

        // A null value becomes JsonNull, and whether such keys are written depends on the Gson
        // null setting; HashMap gives no fixed key order.
        fields.entrySet().stream().forEach((e) -> {
            jsonIncident.addProperty(e.getKey(), e.getValue());
        });

        return jsonIncident;
    }
}
