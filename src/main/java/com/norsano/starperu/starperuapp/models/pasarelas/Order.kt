/*
 * Holds the order section of a payment gateway result, with each field filled by Gson from the
 * JSON key named in its annotation and kept as text.
 */
package com.norsano.starperu.starperuapp.models.pasarelas

import com.google.gson.annotations.SerializedName

/**
 * Amounts, installment and transaction date all stay strings here, so any arithmetic or date
 * handling must parse them first.
 */
data class Order(
    @SerializedName("amount")
    val amount: String,
    @SerializedName("authorizationCode")
    val authorizationCode: String,
    @SerializedName("authorizedAmount")
    val authorizedAmount: String,
    @SerializedName("currency")
    val currency: String,
    @SerializedName("externalTransactionId")
    val externalTransactionId: String,
    @SerializedName("installment")
    val installment: String,
    @SerializedName("purchaseNumber")
    val purchaseNumber: String,
    @SerializedName("traceNumber")
    val traceNumber: String,
    @SerializedName("transactionDate")
    val transactionDate: String,
    @SerializedName("transactionId")
    val transactionId: String
)
