/*
 * Gson fills VigiaAppSetting from JSON keys of the same names, giving an id, a maintenance-mode
 * flag, an environment string and a current version string.
 */
package com.norsano.starperu.starperuapp.models.vigia

import com.google.gson.annotations.SerializedName

data class VigiaAppSetting(
    @SerializedName("id")
    val id: Int,
    @SerializedName("isMaintenanceModeEnabled")
    val isMaintenanceModeEnabled: Boolean,
    @SerializedName("environment")
    val environment: String,
    @SerializedName("currentVersion")
    val currentVersion: String
)
