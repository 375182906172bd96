/*
 * Turns a JSON incident into an Incident by first rewriting its top-level fields. Eight keys that
 * hold references to other records are converted to LinkValue objects when they arrive as JSON
 * objects and are dropped otherwise. Every other key is copied through untouched. The rebuilt map
 * is then turned back into a JSON tree and bound to Incident with a lenient Gson that also has
 * IgnoreFailureTypeAdapterFactory registered.
 */
package com.bradaria.plugins.servicenow.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class IncidentDeserializerJson implements JsonDeserializer<Incident> {

    @Override
    public Incident deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws
        JsonParseException {

        // A fresh Gson is built on every call, and this deserializer is not registered on it.
        Gson gson = new GsonBuilder().setLenient().registerTypeAdapterFactory(new IgnoreFailureTypeAdapterFactory()).create();

        JsonObject jobject = json.getAsJsonObject();


        Map<String, Object> attributes = new HashMap<String, Object>();
        Set<Map.Entry<String, JsonElement>> entrySet = jobject.entrySet();
        for (Map.Entry<String, JsonElement> entry : entrySet) {
            String key = entry.getKey();
            switch (key) {
                case "assignment_group":
                case "closed_by":
                case "caused_by":
                case "resolved_by":
                case "assigned_to":
                case "business_service":
                case "cmdb_ci":
                case "company":
                    // Only an object value survives for these keys; a plain string or null here is
                    // dropped, so the matching Incident field stays unset.
                    setLinkAttribute(key, jobject, attributes, gson);
                    break;
                default:
                    attributes.put(entry.getKey(), jobject.get(entry.getKey()));
            }
        }
        // Serialize back into a JsonElement
        JsonElement jsonElement = gson.toJsonTree(attributes);
        // Binding the rebuilt tree maps both the LinkValue objects and the copied raw elements
        // onto Incident's fields in one pass.
        Incident incident = gson.fromJson(jsonElement, Incident.class);
        return incident;
    }

    void setLinkAttribute(String key, JsonObject jobject, Map<String, Object> attributes, Gson gson) {
        JsonElement element = jobject.get(key);
        // The instanceof check also skips a missing key, because get returns null for it.
        if (element instanceof JsonObject) {
            attributes.put(key, gson.fromJson(element, LinkValue.class));
        }
    }
}
