/*
 * Gson model for a single banner: an imagen, a link and a prioridad, each nullable.
 */
package com.norsano.starperu.starperuapp.models.promocode

import com.google.gson.annotations.SerializedName

data class DataBanner(
    @SerializedName("imagen") val imagen:String?,
    @SerializedName("link") val link:String?,
    @SerializedName("prioridad")val prioridad:Int?
)
