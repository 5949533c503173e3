/*
 * Gson fills these quote totals from same-named JSON keys; detalle holds one Detalle entry per
 * element of the JSON array.
 */
package com.norsano.starperu.starperuapp.models.kiu.Cotizacion

import com.google.gson.annotations.SerializedName

/**
 * Three of the totals are var, so code may overwrite them after parsing.
 */
data class Cotizacion(@SerializedName("tarifaTotal") var tarifaTotal:Double,
                      @SerializedName("tarifaBase") var tarifaBase:Double,
                      @SerializedName("impuestoTotal") val impuestoTotal:Double,
                      @SerializedName("detalle") val detalle:List<Detalle>,
                      @SerializedName("tuuaTotal") val tuuaTotal:Double,
                      @SerializedName("igvTotal") var igvTotal:Double

)
