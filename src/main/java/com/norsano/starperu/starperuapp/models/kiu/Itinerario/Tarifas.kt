/*
 * Holds one fare option as Gson reads it from JSON, with each property filled from the key named
 * in its SerializedName annotation.
 */
package com.norsano.starperu.starperuapp.models.kiu.Itinerario

import com.google.gson.annotations.SerializedName

/**
 * Gson builds one of these for each element of the tarifas list in VuelosIda.
 */
data class Tarifas(
    @SerializedName("precio") val precio: Double,
    @SerializedName("nombreFamilia") val nombreFamilia: String,
    @SerializedName("claseKIU") val claseKIU: String,
    @SerializedName("disponibilidadAsientos") val disponibilidadAsientos: Int,
    @SerializedName("ordenFamilia") val ordenFamilia: Int,
    @SerializedName("nombreTarifa") val nombreTarifa: String,
    @SerializedName("identificadorTarifa") val identificadorTarifa: Int,
)
