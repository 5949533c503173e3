/*
 * Holds one flat JSON object whose upper-case keys Gson maps, through each @SerializedName, onto
 * String properties of the same name. All nineteen values, amounts and dates included, stay as raw
 * text, and nothing here parses or checks them.
 */
package com.norsano.starperu.starperuapp.models.pasarelas

import com.google.gson.annotations.SerializedName

/**
 * Data-class equality compares every field, so two results differing only in SIGNATURE are
 * unequal. A key absent from the JSON leaves its property null despite the non-null type, since
 * Gson fills fields by reflection.
 */
data class DataMap(
    @SerializedName("ACTION_CODE")
    val ACTION_CODE: String,
    @SerializedName("ACTION_DESCRIPTION")
    val ACTION_DESCRIPTION: String,
    @SerializedName("ADQUIRENTE")
    val ADQUIRENTE: String,
    @SerializedName("AMOUNT")
    val AMOUNT: String,
    @SerializedName("AUTHORIZATION_CODE")
    val AUTHORIZATION_CODE: String,
    @SerializedName("BRAND")
    val BRAND: String,
    @SerializedName("CARD")
    val CARD: String,
    @SerializedName("CURRENCY")
    val CURRENCY: String,
    @SerializedName("ECI")
    val ECI: String,
    @SerializedName("ECI_DESCRIPTION")
    val ECI_DESCRIPTION: String,
    @SerializedName("ID_UNICO")
    val ID_UNICO: String,
    @SerializedName("MERCHANT")
    val MERCHANT: String,
    @SerializedName("PROCESS_CODE")
    val PROCESS_CODE: String,
    @SerializedName("SIGNATURE")
    val SIGNATURE: String,
    @SerializedName("STATUS")
    val STATUS: String,
    @SerializedName("TERMINAL")
    val TERMINAL: String,
    @SerializedName("TRACE_NUMBER")
    val TRACE_NUMBER: String,
    @SerializedName("TRANSACTION_DATE")
    val TRANSACTION_DATE: String,
    @SerializedName("TRANSACTION_ID")
    val TRANSACTION_ID: String
)
