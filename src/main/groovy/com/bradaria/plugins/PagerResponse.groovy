/*
 * Maps a JSON reply parsed by Gson onto three fields.
 */
package com.bradaria.plugins

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PagerResponse {
  @SerializedName("status")
  @Expose
  String status
  @SerializedName("message")
  @Expose
  String message
  /**
   * Stays null when the JSON has no errors key.
   */
  @SerializedName("errors")
  @Expose
  List<String> errors
}
