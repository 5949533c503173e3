/*
 * Holds two codes; @SerializedName maps the capitalized JSON keys onto the lowercase Kotlin
 * properties.
 */
package com.norsano.starperu.starperuapp.models.kiu

import com.google.gson.annotations.SerializedName

data class Reserva(@SerializedName("CodigoReserva") val codigoReserva:String,
                   @SerializedName("CodigoOrden") val codigoOrden:String)
