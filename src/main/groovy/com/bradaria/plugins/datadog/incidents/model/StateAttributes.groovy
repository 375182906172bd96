/*
 * Describes one field definition (its name, flags, allowed values and audit data) as Gson reads it
 * from JSON. Fields typed Object take whatever JSON shape arrives.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StateAttributes {
    
    @SerializedName("name")
    
    @Expose
    public String name
    
    /**
     * As an Object, Gson fills this with a map, list, string, boolean or Double, depending on the
     * JSON, so callers must check the type before use.
     */
    @SerializedName("default_choice_id")
    
    @Expose
    public Object defaultChoiceId
    
    @SerializedName("table_id")
    
    @Expose
    public Integer tableId
    
    /**
     * This type is numeric here, unlike the string type in State.
     */
    @SerializedName("type")
    
    @Expose
    public Integer type
    
    @SerializedName("required")
    
    @Expose
    public Boolean required
    
    @SerializedName("reserved")
    
    @Expose
    public Boolean reserved
    
    @SerializedName("prerequisite")
    
    @Expose
    public Object prerequisite
    
    @SerializedName("tag_key")
    
    @Expose
    public Object tagKey
    
    /**
     * This is null, not empty, when the JSON has no valid_values key.
     */
    @SerializedName("valid_values")
    
    @Expose
    public List<StateValidValue> validValues = null
    
    @SerializedName("default_value")
    
    @Expose
    public Object defaultValue
    
    @SerializedName("created_by_uuid")
    
    @Expose
    public String createdByUuid
    
    @SerializedName("last_modified_by_uuid")
    
    @Expose
    public String lastModifiedByUuid
    
    @SerializedName("metadata")
    
    @Expose
    public Object metadata
    
    @SerializedName("created")
    
    @Expose
    public String created
    
    @SerializedName("modified")
    
    @Expose
    public String modified
    
    @SerializedName("deleted")
    
    @Expose
    public Object deleted
}
