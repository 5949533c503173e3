/*
 * Gson model of one promotion code record, binding each snake_case JSON key to the property of the
 * same name.
 */
package com.norsano.starperu.starperuapp.models.promocode

import com.google.gson.annotations.SerializedName

/**
 * Every property, monto and the fecha_ fields included, is typed String, so callers must parse any
 * value they need as another type; Gson typically builds instances without calling this
 * constructor, so a missing key can leave null in a property declared non-null.
 */
data class DataPromo(
    @SerializedName("id")
    val id:String,
    @SerializedName("codigo")
    val codigo:String,
    @SerializedName("promocion")
    val promocion:String,
    @SerializedName("monto")
    val monto:String,
    @SerializedName("fecha_inicio")
    val fecha_inicio:String,
    @SerializedName("fecha_fin")
    val fecha_fin:String,
    @SerializedName("fecha_vuelo_ida")
    val fecha_vuelo_ida:String,
    @SerializedName("fecha_vuelo_retorno")
    val fecha_vuelo_retorno:String,
    @SerializedName("tipo_vuelo")
    val tipo_vuelo:String,
    @SerializedName("metodos_pago")
    val metodos_pago:String,
    @SerializedName("ruta")
    val ruta:String,
    @SerializedName("generado")
    val generado:String,
    @SerializedName("estado")
    val estado:String,
    @SerializedName("descuento_codigos_id")
    val descuento_codigos_id:String,
    @SerializedName("usado")
    val usado:String,
    @SerializedName("codigo_promocion")
    val codigo_promocion:String,
    @SerializedName("clases")
    val clases:String
)
