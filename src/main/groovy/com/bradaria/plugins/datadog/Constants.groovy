/*
 * Property names and defaults shared by the Datadog steps: the connection settings (site URL and the
 * key storage paths of the API and application keys), the project and framework properties those
 * paths may come from, and the names of the incident fields severity and state.
 */
package com.bradaria.plugins.datadog

class Constants {
    public static final String DD_CLIENT_API_URL_NAME = "ddClientApiUrl"
    public static final String DD_CLIENT_API_KEY = "ddClienteApiKey"
    public static final String DD_CLIENT_APP_KEY = "ddClienteAppKey"
    public static final String DD_DEFAULT_API_URL = "https://api.datadoghq.com"
    public static final String DD_SEVERITY = "severity"
    public static final String DD_STATE = "state"
    public static final String FRAMEWORK_API_KEY = "datadog.api_key"
    public static final String FRAMEWORK_APP_KEY = "datadog.app_key"
    public static final String PROJECT_API_KEY = "project.datadog.api_key"
    public static final String PROJECT_APP_KEY = "project.datadog.app_key"
}
