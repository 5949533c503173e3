/*
 * Shows the card refusal in a dialog that only OK can close. OK returns the user to the search
 * screen and finishes the payment screen.
 */
package com.norsano.starperu.starperuapp.activity.reservations

import android.content.Intent
import androidx.appcompat.app.AlertDialog

/**
 * Shows the card SDK's refusal: its error code, the order, the date and the refusal's description.
 */
internal class ErrorDialogRunnable(
    private val payment: ResPayment,
    private val error: String,
    private val codOrder: String,
    private val date: String,
    private val returnDesc: String
) : Runnable {
    override fun run() {
        val builder = AlertDialog.Builder(payment)
        builder.setTitle("Error $error")
        builder.setMessage(
            "Orden: $codOrder \nFecha: $date \nDescripción: $returnDesc"
        )
        // Because the dialog can't be cancelled, the back key and outside taps can't skip the
        // return to search.
        builder.setCancelable(false)
        builder.setPositiveButton("OK") { _, _ ->
            val intent = Intent(payment, Res_SearchActivity::class.java)
            // CLEAR_TOP removes any activities stacked above an existing search activity rather
            // than placing a second copy on top.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            payment.startActivity(intent)
            payment.finish()
        }
        builder.create().show()
    }
}
