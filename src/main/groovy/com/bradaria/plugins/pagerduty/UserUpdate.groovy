/*
 * Holds user fields for an update body, each bound to its JSON key by @SerializedName. No field
 * has @Expose, so a Gson built with excludeFieldsWithoutExposeAnnotation would drop them all.
 */
package com.bradaria.plugins.pagerduty

import com.google.gson.annotations.SerializedName

class UserUpdate {

    @SerializedName("type")
    String type

    @SerializedName("name")
    String name

    @SerializedName("email")
    String email

    @SerializedName("time_zone")
    String time_zone

    @SerializedName("color")
    String color

    @SerializedName("role")
    String role

    @SerializedName("job_title")
    String job_title

    @SerializedName("avatar_url")
    String avatar_url

    @SerializedName("description")
    String description
}
