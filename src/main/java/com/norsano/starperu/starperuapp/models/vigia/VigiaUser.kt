/*
 * Carries a user record that Gson fills from the capitalized JSON keys named in each annotation,
 * so renaming a Kotlin property leaves the wire format unchanged. The fields are declared
 * non-nullable, but Gson can still leave a missing key null at runtime.
 */
package com.norsano.starperu.starperuapp.models.vigia

import com.google.gson.annotations.SerializedName

data class VigiaUser(
    @SerializedName("Id")
    val id: Int,
    @SerializedName("Nombre")
    val nombre: String,
    @SerializedName("Apellido")
    val apellido: String,
    @SerializedName("LogueoActivo")
    val logueoActivo: Boolean,
    @SerializedName("RequiereActualizacion")
    val requiereActualizacion: Boolean,
    @SerializedName("Password")
    val password: String,
    @SerializedName("Source")
    val source: String,
    @SerializedName("Correo")
    val correo: String,
    @SerializedName("Telefono")
    val telefono: String
)
