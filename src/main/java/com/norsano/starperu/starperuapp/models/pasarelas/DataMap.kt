package com.norsano.starperu.starperuapp.models.pasarelas

import com.google.gson.annotations.SerializedName

data class DataMap(
    @SerializedName("ACTION_CODE")
    val aCTION_CODE: String,
    @SerializedName("ACTION_DESCRIPTION")
    val aCTION_DESCRIPTION: String,
    @SerializedName("ADQUIRENTE")
    val aDQUIRENTE: String,
    @SerializedName("AMOUNT")
    val aMOUNT: String,
    @SerializedName("AUTHORIZATION_CODE")
    val aUTHORIZATION_CODE: String,
    @SerializedName("BRAND")
    val BRAND: String,
    @SerializedName("CARD")
    val CARD: String,
    @SerializedName("CURRENCY")
    val cURRENCY: String,
    @SerializedName("ECI")
    val eCI: String,
    @SerializedName("ECI_DESCRIPTION")
    val eCI_DESCRIPTION: String,
    @SerializedName("ID_UNICO")
    val iD_UNICO: String,
    @SerializedName("MERCHANT")
    val mERCHANT: String,
    @SerializedName("PROCESS_CODE")
    val pROCESS_CODE: String,
    @SerializedName("SIGNATURE")
    val sIGNATURE: String,
    @SerializedName("STATUS")
    val sTATUS: String,
    @SerializedName("TERMINAL")
    val tERMINAL: String,
    @SerializedName("TRACE_NUMBER")
    val tRACE_NUMBER: String,
    @SerializedName("TRANSACTION_DATE")
    val TRANSACTION_DATE: String,
    @SerializedName("TRANSACTION_ID")
    val tRANSACTION_ID: String
)
