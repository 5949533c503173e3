/*
 * Gson reads a clase string and an integer disponibilidad from same-named JSON keys.
 */
package com.norsano.starperu.starperuapp.models.kiu.Itinerario

import com.google.gson.annotations.SerializedName

data class ClasesDisponibles(@SerializedName("clase") val clase:String,
                             @SerializedName("disponibilidad") val disponibilidad:Int)
