/*
 * Gson model wrapping the tyc_larga JSON array as a list of DataTYCLarga.
 */
package com.norsano.starperu.starperuapp.models.promocode

import com.google.gson.annotations.SerializedName

data class DataTerminosCond (
    @SerializedName("tyc_larga") val tyc_larga:List<DataTYCLarga>
)
