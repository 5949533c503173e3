/*
 * Gson wrapper whose nullable success key holds a ForcedCodeData object.
 */
package com.norsano.starperu.starperuapp.models.promocode

import com.google.gson.annotations.SerializedName

data class ForcedCode(@SerializedName("success") val success: ForcedCodeData?)
