/*
 * Holds a Gson-parsed banner response whose data list carries DataBanner entries.
 */
package com.norsano.starperu.starperuapp.models.promocode

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Every field is nullable, so an absent JSON key simply leaves null.
 */
data class Banners(
    @SerializedName("status") val status: Int?,
    @SerializedName("transition") val transition: Int?,
    @SerializedName("data")val data: ArrayList<DataBanner>?,
    @SerializedName("message")val message:String?
)
