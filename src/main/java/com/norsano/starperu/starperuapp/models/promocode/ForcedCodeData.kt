/*
 * Gson model of a response whose "data" payload arrives as a plain string.
 */
package com.norsano.starperu.starperuapp.models.promocode

import com.google.gson.annotations.SerializedName

data class ForcedCodeData(
    @SerializedName("http_code") val http_code: Int,
    @SerializedName("status") val status: Boolean,
    @SerializedName("data") val data: String
)
