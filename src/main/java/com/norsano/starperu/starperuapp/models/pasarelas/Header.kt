/*
 * Gson reads three JSON keys into String properties. Millis stays text, so using it as a number
 * needs an explicit conversion.
 */
package com.norsano.starperu.starperuapp.models.pasarelas

import com.google.gson.annotations.SerializedName

data class Header(
    @SerializedName("ecoreTransactionDate")
    val ecoreTransactionDate: String,
    @SerializedName("ecoreTransactionUUID")
    val ecoreTransactionUUID: String,
    @SerializedName("millis")
    val millis: String
)
