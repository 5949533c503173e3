/*
 * Gson model pairing a condicion string with an integer orden value.
 */
package com.norsano.starperu.starperuapp.models.promocode

import com.google.gson.annotations.SerializedName

data class DataTYCLarga (
    @SerializedName("condicion") val condicion:String,
    @SerializedName("orden") val orden:Int
)
