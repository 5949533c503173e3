/*
 * Gson maps each property from the same-named JSON key of one detalle entry.
 */
package com.norsano.starperu.starperuapp.models.kiu.Cotizacion

import com.google.gson.annotations.SerializedName

/**
 * tarifaBase and igvTotal are var and may change after parsing.
 */
data class Detalle(@SerializedName("tipoPasajero") val tipoPasajero:String,
                   @SerializedName("cantidad") val cantidad:Int,
                   @SerializedName("tarifaBase") var tarifaBase:Double,
                   @SerializedName("tuuaTotal") val tuuaTotal:Double,
                   @SerializedName("igvTotal") var igvTotal:Double
)
