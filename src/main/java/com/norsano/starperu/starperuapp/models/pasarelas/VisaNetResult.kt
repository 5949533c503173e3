/*
 * Groups the dataMap, header and order objects that Gson reads together from one gateway result
 * JSON.
 */
package com.norsano.starperu.starperuapp.models.pasarelas

import com.google.gson.annotations.SerializedName

data class VisaNetResult(
    @SerializedName("dataMap")
    val dataMap: DataMap,
    @SerializedName("header")
    val header: Header,
    @SerializedName("order")
    val order: Order
)
