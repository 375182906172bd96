/*
 * Request body passed to runCheck: one check name plus a list of subscription strings.
 */
package com.bradaria.plugins.sensu.model

import com.google.gson.annotations.SerializedName

class RunCheck {
    @SerializedName("check")
    String check

    @SerializedName("subscriptions")
    List<String> subscriptions
}
