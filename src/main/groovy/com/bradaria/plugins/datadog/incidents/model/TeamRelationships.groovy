/*
 * Gson model of who created and who last modified a team.
 */
package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TeamRelationships {
    @SerializedName("created_by")
    @Expose
    public TeamCreatedBy createdBy

    /**
     * Typed as LastModifiedBy, not a team-specific wrapper.
     */
    @SerializedName("last_modified_by")
    @Expose
    public LastModifiedBy lastModifiedBy


}
