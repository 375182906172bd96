package com.bradaria.plugins.datadog.incidents.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Attributes of the user who created the object.
 */
public class TaskCreatedByAttributes {
/**
 * Email of the user.
 */
@SerializedName("email")
@Expose
String email
/**
 * Handle of the user.
 */
@SerializedName("handle")
@Expose
String handle
/**
 * Icon of the user.
 */
@SerializedName("icon")
@Expose
String icon
/**
 * Name of the user.
 */
@SerializedName("name")
@Expose
String name
/**
 * UUID of the user.
 */
@SerializedName("uuid")
@Expose
String uuid

}
