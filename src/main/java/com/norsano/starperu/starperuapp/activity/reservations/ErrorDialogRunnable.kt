package com.norsano.starperu.starperuapp.activity.reservations

import android.content.Intent
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref

/**
 * error and returnDesc must hold Strings, or the casts in run() throw before the dialog is shown.
 */
internal class ErrorDialogRunnable(
    private val payment: ResPayment,
    private val error: Ref.ObjectRef<*>,
    private val codOrder: String,
    private val date: String,
    private val returnDesc: Ref.ObjectRef<*>
) : Runnable {
    override fun run() {
        val builder = AlertDialog.Builder(payment)
        builder.setTitle("Error ${error.element as String}")
        builder.setMessage(
            "Orden: $codOrder \nFecha: $date \nDescripción: ${returnDesc.element as String}"
        )
        // The dialog can't be dismissed by back or an outside tap. OK is the only way out.
        builder.setCancelable(false)
        builder.setPositiveButton("OK") { _, _ ->
            val intent = Intent(payment, Res_SearchActivity::class.java)
            // Goes back to the search screen, clearing activities above it, and closes the payment
            // screen.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            payment.startActivity(intent)
            payment.finish()
        }
        builder.create().show()
    }
}
