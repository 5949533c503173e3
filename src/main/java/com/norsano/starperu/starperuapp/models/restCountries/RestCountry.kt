/*
 * Gson fills each RestCountry from the JSON keys of the same names, and numericCode is the only
 * field that may be null.
 */
package com.norsano.starperu.starperuapp.models.restCountries

import com.google.gson.annotations.SerializedName

data class RestCountry(
    @SerializedName("name")
    val name: String,
    @SerializedName("alpha2Code")
    val alpha2Code: String,
    @SerializedName("callingCodes")
    val callingCodes: List<String>,
    @SerializedName("numericCode")
    val numericCode: String?
)
