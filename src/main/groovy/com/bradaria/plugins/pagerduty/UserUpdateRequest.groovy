/*
 * Wraps a UserUpdate under a "user" key for Gson serialization.
 */
package com.bradaria.plugins.pagerduty

import com.google.gson.annotations.SerializedName

class UserUpdateRequest {

    @SerializedName("user")
    UserUpdate user

}
