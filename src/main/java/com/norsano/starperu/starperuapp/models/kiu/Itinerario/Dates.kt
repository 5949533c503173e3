/*
 * Gson reads a date string and a Float bestPrice for each JSON element.
 */
package com.norsano.starperu.starperuapp.models.kiu.Itinerario

import com.google.gson.annotations.SerializedName

data class Dates(@SerializedName("date") val date:String,
                 @SerializedName("bestPrice") val bestPrice:Float)
