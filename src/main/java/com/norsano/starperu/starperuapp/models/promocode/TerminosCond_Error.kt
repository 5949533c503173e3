/*
 * Gson model holding only the http_code and status flag, with no payload.
 */
package com.norsano.starperu.starperuapp.models.promocode

import com.google.gson.annotations.SerializedName

data class TerminosCond_Error(
        @SerializedName("http_code") val http_code: Int,
        @SerializedName("status") val status: Boolean
)
