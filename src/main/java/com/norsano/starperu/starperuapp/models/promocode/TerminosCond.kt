/*
 * Gson wrapper with only a nullable success part, null when absent.
 */
package com.norsano.starperu.starperuapp.models.promocode

import com.google.gson.annotations.SerializedName

data class TerminosCond (
        @SerializedName("success") val success: TerminosCond_Success?
)
