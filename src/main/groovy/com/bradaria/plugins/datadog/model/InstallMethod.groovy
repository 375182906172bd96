/*
 * Gson fills this from the nested install_method object's three string keys.
 */
package com.bradaria.plugins.datadog.model

import com.google.gson.annotations.SerializedName

class InstallMethod {
    /**
     * Still annotates tool across the blank line.
     */
    @SerializedName("tool")

    String tool

    @SerializedName("installer_version")
    String installerVersion

    @SerializedName("tool_version")
    String toolVersion

}
