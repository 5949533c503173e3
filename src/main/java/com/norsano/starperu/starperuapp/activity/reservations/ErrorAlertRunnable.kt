/*
 * Shows a generic error alert on the payment screen, which also serves as the dialog's context.
 */
package com.norsano.starperu.starperuapp.activity.reservations

import androidx.appcompat.app.AlertDialog

internal class ErrorAlertRunnable(private val payment: ResPayment) : Runnable {
    override fun run() {
        val builder = AlertDialog.Builder(this.payment)
        builder.setTitle("Error")
        builder.setMessage("Se presentaron errores, por favor prueba creando la reserva nuevamente o llamando a nuestro Call Center.")
        // The OK handler is empty, so pressing it only closes the dialog.
        builder.setPositiveButton("OK") { _, _ ->

        }
        builder.create().show()
    }
}
