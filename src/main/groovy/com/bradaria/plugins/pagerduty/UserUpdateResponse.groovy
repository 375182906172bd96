/*
 * Maps a user JSON object onto public fields, with SerializedName linking snake_case keys such as
 * html_url to camelCase names. Every field carries Expose, so each one is still read when the Gson
 * instance excludes fields without that annotation.
 */
package com.bradaria.plugins.pagerduty

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.bradaria.plugins.pagerduty.UserListContactMethod as ContactMethod
import com.bradaria.plugins.pagerduty.UserListNotificationRule as NotificationRule
import com.bradaria.plugins.pagerduty.UserListTeam as Team

class UserUpdateResponse {


    @SerializedName("id")
    @Expose
    public String id
    @SerializedName("type")
    @Expose
    public String type
    @SerializedName("summary")
    @Expose
    public String summary
    @SerializedName("self")
    @Expose
    public String self
    @SerializedName("html_url")
    @Expose
    public String htmlUrl
    @SerializedName("name")
    @Expose
    public String name
    @SerializedName("email")
    @Expose
    public String email
    @SerializedName("time_zone")
    @Expose
    public String timeZone
    @SerializedName("color")
    @Expose
    public String color
    @SerializedName("role")
    @Expose
    public String role
    @SerializedName("avatar_url")
    @Expose
    public String avatarUrl
    @SerializedName("description")
    @Expose
    public String description
    /**
     * Boxed Boolean, so a missing invitation_sent key leaves it null rather than false.
     */
    @SerializedName("invitation_sent")
    @Expose
    public Boolean invitationSent
    /**
     * List fields start null and stay null when their key is absent from the JSON.
     */
    @SerializedName("contact_methods")
    @Expose
    public List<ContactMethod> contactMethods = null
    @SerializedName("notification_rules")
    @Expose
    public List<NotificationRule> notificationRules = null
    @SerializedName("job_title")
    @Expose
    public String jobTitle
    @SerializedName("teams")
    @Expose
    public List<Team> teams = null
}
