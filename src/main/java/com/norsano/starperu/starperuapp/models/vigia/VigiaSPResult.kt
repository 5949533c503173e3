/*
 * Gson maps a payment reply's express URL, operation id, error text and signature, reading the
 * error text from the key "erroInfo" as spelled.
 */
package com.norsano.starperu.starperuapp.models.vigia

import com.google.gson.annotations.SerializedName

data class VigiaSPResult(
    @SerializedName("expressUrl")
    val expressUrl: String,
    @SerializedName("operationId")
    val operationId: String,
    @SerializedName("erroInfo")
    val erroInfo: String,
    @SerializedName("txSignature")
    val txSignature: String
)
