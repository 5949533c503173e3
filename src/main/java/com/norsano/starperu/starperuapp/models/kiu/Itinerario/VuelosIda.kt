/*
 * Describes one outbound flight as Gson reads it from JSON: its times, stops, aircraft and
 * operator, plus two lists that Gson fills element by element as ClasesDisponibles and Tarifas
 * objects.
 */
package com.norsano.starperu.starperuapp.models.kiu.Itinerario

import com.google.gson.annotations.SerializedName

/**
 * Dates and times are kept as the strings that were sent; the split and combined forms come from
 * separate keys, and nothing here checks that they agree.
 */
data class VuelosIda(
    @SerializedName("identificador") val identificador:Int,
    @SerializedName("fecha_Salida") val fecha_Salida:String,
    @SerializedName("hora_Salida") val hora_Salida :String,
    @SerializedName("fecha_Llegada") val fecha_Llegada:String,
    @SerializedName("hora_Llegada") val hora_Llegada:String,
    @SerializedName("fechaHora_Llegada") val fechaHora_Llegada:String,
    @SerializedName("fechaHora_Salida") val fechaHora_Salida:String,
    @SerializedName("cantidadEscalas") val cantidadEscalas:Int,
    @SerializedName("duracionVuelo") val duracionVuelo:String,
    @SerializedName("codigoVuelo") val codigoVuelo:String,
    @SerializedName("tipoAvion") val tipoAvion:String,
    @SerializedName("operador") val operador:String,
    @SerializedName("clasesDisponibles") val clasesDisponibles:List<ClasesDisponibles>,
    @SerializedName("tarifas") val tarifas:List<Tarifas>

)
