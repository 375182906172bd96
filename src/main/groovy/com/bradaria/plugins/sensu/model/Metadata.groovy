/*
 * Gson model of resource metadata, mapping created_by to createdBy; labels and annotations are
 * declared def, so they hold whatever generic structure the JSON gives.
 */
package com.bradaria.plugins.sensu.model

import com.google.gson.annotations.SerializedName

class Metadata {

    @SerializedName("name")
    String name

    @SerializedName("namespace")
    String namespace

    @SerializedName("created_by")
    String createdBy

    @SerializedName("labels")
    def labels

    @SerializedName("annotations")
    def annotations

}
