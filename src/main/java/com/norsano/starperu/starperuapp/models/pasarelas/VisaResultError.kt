/*
 * Maps a gateway error JSON into a numeric errorCode, its message text and a nested data object.
 */
package com.norsano.starperu.starperuapp.models.pasarelas

import com.google.gson.annotations.SerializedName

data class VisaResultError(
    @SerializedName("data")
    val data: DataVisaResultError,
    @SerializedName("errorCode")
    val errorCode: Int,
    @SerializedName("errorMessage")
    val errorMessage: String
)
