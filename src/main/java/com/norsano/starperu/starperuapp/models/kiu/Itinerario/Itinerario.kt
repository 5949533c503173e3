/*
 * Gson fills this from same-named JSON keys: iatA_Origen and iatA_Destino strings, a passenger
 * count, vuelosIda and vuelosRetorno lists, and two Dates lists.
 */
package com.norsano.starperu.starperuapp.models.kiu.Itinerario

import com.google.gson.annotations.SerializedName

/**
 * dates and destinyDates both hold Dates entries, each a date string with its bestPrice.
 */
data class Itinerario(@SerializedName("iatA_Origen") val iatA_Origen:String,
                      @SerializedName("iatA_Destino") val iatA_Destino:String,
                      @SerializedName("totalPasajeros") val totalPasajeros:Int,
                      @SerializedName("vuelosIda") val vuelosIda:List<VuelosIda>,
                      @SerializedName("vuelosRetorno") val vuelosRetorno:List<VuelosRetorno>,
                      @SerializedName("dates") val dates:List<Dates>,
                      @SerializedName("destinyDates") val destinyDates:List<Dates>)
