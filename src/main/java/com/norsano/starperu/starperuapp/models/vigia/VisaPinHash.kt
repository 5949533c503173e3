/*
 * Pairs a PIN hash with its expiry date, both kept as raw JSON strings.
 */
package com.norsano.starperu.starperuapp.models.vigia

import com.google.gson.annotations.SerializedName

data class VisaPinHash(
    @SerializedName("pinHash")
    val pinHash: String,
    @SerializedName("expireDate")
    val expireDate: String
)
