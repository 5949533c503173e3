/*
 * Gson reads a server reply into VigiaResult: a result string, a numeric code, a message, a
 * needs-update flag and a user id.
 */
package com.norsano.starperu.starperuapp.models.vigia

import com.google.gson.annotations.SerializedName

data class VigiaResult(
    @SerializedName("result")
    val result: String,
    @SerializedName("result_code")
    val result_code: Int,
    @SerializedName("result_message")
    val result_message: String,
    @SerializedName("result_needsUpdate")
    val result_needsUpdate: Boolean,
    @SerializedName("result_userId")
    val result_userId: Int
)
