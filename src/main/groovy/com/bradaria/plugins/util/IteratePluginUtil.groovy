/*
 * Prepares JSON rows and script text for variable substitution. parseJsonArray reads a JSON array
 * of objects with Gson. It passes each object to transformMap, which fills the given map with
 * dotted-path keys and also spreads lists into indexed keys. replaceScriptLocalVariables
 * separately rewrites $key.value references as ${key.value}.
 */
package com.bradaria.plugins.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.regex.Matcher

class IteratePluginUtil {
    
    static String replaceScriptLocalVariables(String script) {
        def scriptLines = script.split('\n')
        StringBuffer buffer = new StringBuffer()
        scriptLines.each{ line ->
            Matcher matcher = line =~ "\\\$([^\\s.]+)\\.([^\\s]+[a-zA-Z])"
            if(matcher.find()) {
                // wrap each $key.value reference as ${key.value}
                matcher.findAll().eachWithIndex { value,index ->
                    def varKey = matcher[index][1]
                    def varValue = matcher[index][2]
                    // For "echo $row.name" this builds "${row.name}", giving "echo ${row.name}".
                    String finalValue= "\${${varKey}.${varValue}}"
                    line = line.replace("\$${varKey}.${varValue}",finalValue)
                } 
            }
            // Every line, including the last, gets the platform line separator.
            buffer.append(line).append(System.getProperty("line.separator"))
        }
        buffer.toString()
    }
        
    static void transformMap(Map<String, Object> flatConfig, Map currentMap, List<String> path, boolean forceStrings) {
        currentMap.each { Object key, Object value ->
            String stringKey = String.valueOf(key)
            // Null values are skipped, so their keys never appear in the result.
            if (null == value) {
                return
            }
            if (value instanceof Map) {
                List newPathList = []
                // Each level gets its own path copy, so sibling keys never leak into one another's
                // paths.
                newPathList.addAll(path)
                newPathList.add(stringKey)
                return transformMap(flatConfig, (Map) value, newPathList.asImmutable(), forceStrings)
            } else {
                String fullKey = null
                if (path) {
                    fullKey = path.join(".") + "." + stringKey
                } else {
                    fullKey = stringKey
                }
                // With forceStrings, {a:{b:[1,2]}} gives a.b=1,2 plus a.b[0]=1 and a.b[1]=2.
                if (value instanceof Collection) {
                    if (forceStrings) {
                        flatConfig.put(fullKey, value.join(","))
                    } else {
                        flatConfig.put(fullKey, value)
                    }
                    int index = 0
                    for (item in value) {
                        flatConfig.put(
                                "${fullKey}[${index}]".toString(),
                                forceStrings ? String.valueOf(item) : item
                        )
                        index++
                    }
                    return
                }
                return flatConfig.put(fullKey, forceStrings ? String.valueOf(value) : value)
            }
        }

    }
    
    static List<Map<String, String>> parseJsonArray(String input) {
        Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
        Type mapType = new TypeToken<List<Map<String, Object>>>() {
        }.type
        // Untyped whole numbers are read as Long and others as Double, so 3 stays "3" once forced to a string.
        List<Map<String, Object>> result = gson.fromJson(input, mapType)
        List formattedJsonList = new ArrayList()
        result.eachWithIndex { map, index ->
            Map flatConfig = [:]
            this.transformMap(flatConfig, map, [], true)
            formattedJsonList.add(flatConfig)
        }
        formattedJsonList
    }
    
}
