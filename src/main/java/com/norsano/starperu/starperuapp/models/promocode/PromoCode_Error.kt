/*
 * Gson model for PromoCode's error part, with a status flag and a text response.
 */
package com.norsano.starperu.starperuapp.models.promocode

import com.google.gson.annotations.SerializedName

data class PromoCode_Error(
    @SerializedName("http_code") val http_code: Int,
    @SerializedName("status") val status: Boolean,
    @SerializedName("response") val response: String
)
