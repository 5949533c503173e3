/*
 * Holds a numeric result code and message that Gson reads from snake_case JSON keys.
 */
package com.norsano.starperu.starperuapp.models.vigia

import com.google.gson.annotations.SerializedName

data class VigiaShortResult(
    @SerializedName("result_code")
    val result_code: Int,
    @SerializedName("result_message")
    val result_message: String
) {
}
