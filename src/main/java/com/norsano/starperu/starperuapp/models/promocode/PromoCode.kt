/*
 * Gson wrapper with nullable success and error parts; a missing key leaves null.
 */
package com.norsano.starperu.starperuapp.models.promocode

import com.google.gson.annotations.SerializedName

data class PromoCode(
    @SerializedName("success") val success: PromoCode_Success?,
    @SerializedName("error") val error: PromoCode_Error?
)
