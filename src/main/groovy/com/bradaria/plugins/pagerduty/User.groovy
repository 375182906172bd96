/*
 * Gson data holder for a full user record: identity and link fields, profile details, and nested
 * lists of contact methods, notification rules and teams.
 */
package com.bradaria.plugins.pagerduty

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class User {
    @SerializedName("id")
    @Expose
    String id
    @SerializedName("type")
    @Expose
    String type
    @SerializedName("summary")
    @Expose
    String summary
    @SerializedName("self")
    @Expose
    String self
    @SerializedName("html_url")
    @Expose
    String htmlUrl
    @SerializedName("name")
    @Expose
    String name
    @SerializedName("email")
    @Expose
    String email
    @SerializedName("time_zone")
    @Expose
    String timeZone
    @SerializedName("color")
    @Expose
    String color
    @SerializedName("role")
    @Expose
    String role
    @SerializedName("avatar_url")
    @Expose
    String avatarUrl
    @SerializedName("description")
    @Expose
    String description
    /**
     * Boxed Boolean, so an absent invitation_sent stays null instead of false.
     */
    @SerializedName("invitation_sent")
    @Expose
    Boolean invitationSent
    /**
     * The three lists start as null, so a response lacking the key leaves them null rather than
     * empty; check before iterating.
     */
    @SerializedName("contact_methods")
    @Expose
    List<UserListContactMethod> contactMethods = null
    @SerializedName("notification_rules")
    @Expose
    List<UserListNotificationRule> notificationRules = null
    @SerializedName("job_title")
    @Expose
    String jobTitle
    @SerializedName("teams")
    @Expose
    List<UserListTeam> teams = null
}
