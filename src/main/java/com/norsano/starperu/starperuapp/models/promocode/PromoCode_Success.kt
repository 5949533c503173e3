/*
 * Gson model for PromoCode's success part; its data field nests a DataPromo object.
 */
package com.norsano.starperu.starperuapp.models.promocode

import com.google.gson.annotations.SerializedName

data class PromoCode_Success(
        @SerializedName("http_code") val http_code: Int,
        @SerializedName("status") val status: Boolean,
        @SerializedName("data") val data: DataPromo
)
