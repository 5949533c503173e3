/*
 * Builds and shows a fixed Spanish error dialog when no quote is available. It reaches the
 * activity through QuotesResultRunnable's listener and request. It has to run on the UI thread,
 * which is why QuotesResultRunnable posts it with runOnUiThread.
 */
package com.norsano.starperu.starperuapp.activity.reservations

import androidx.appcompat.app.AlertDialog

class QuoteErrorDialogRunnable(private val result: QuotesResultRunnable): Runnable {
    override fun run() {
        val quoteErrorDialog = AlertDialog.Builder(
            result.listener.request.flight)
        quoteErrorDialog.setTitle("Error de cotización")
        quoteErrorDialog.setMessage("No pudimos realizar la cotización de los vuelos elegidos, por favor elige otra opción o comunícate a nuestro Call Center para mayor información.")
        quoteErrorDialog.setPositiveButton("OK", QuoteButtonListener)
        val dialog = quoteErrorDialog.create()
        dialog.show()
    }
}
