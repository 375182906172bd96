/*
 * Plain holder for connection settings: URL, API key, entity name and entity namespace.
 */
package com.bradaria.plugins.sensu.model

class SensuParameters {
    String url
    String apiKey
    String entityName
    String entityNameSpace
}
