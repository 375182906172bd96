/*
 * Holds a note's id, author user, channel, content and creation time, mapped by Gson from JSON
 * keys such as created_at.
 */
package com.bradaria.plugins.pagerduty

import com.google.gson.annotations.SerializedName

@SuppressWarnings("PropertyName")
class Note {
    @SerializedName("id")
    public String id

    @SerializedName("user")
    public User user

    @SerializedName("channel")
    public Channel channel

    @SerializedName("content")
    public String content

    @SerializedName("created_at")
    public String createdAt

}
