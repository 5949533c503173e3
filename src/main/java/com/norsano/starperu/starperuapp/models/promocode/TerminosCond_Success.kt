/*
 * Gson model for TerminosCond's success part, nesting a DataTerminosCond object under data.
 */
package com.norsano.starperu.starperuapp.models.promocode

import com.google.gson.annotations.SerializedName

data class TerminosCond_Success(
        @SerializedName("http_code") val http_code: Int,
        @SerializedName("status") val status: Boolean,
        @SerializedName("data") val data:DataTerminosCond
)
