/*
 * Handles a failed flight-availability request from GetFlightsRunnable by printing the error
 * message and showing the incomplete-data alert through the same activity.
 */
package com.norsano.starperu.starperuapp.activity.reservations

import com.android.volley.Response
import com.android.volley.VolleyError
import com.norsano.starperu.starperuapp.R

class GetFlightsErrorListener(private val runnable: GetFlightsRunnable): Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError?) {
        print(error?.message)
        runnable.flight.primerPlanoAlert(R.string.AlertaDatosIncompletosTitulo, R.string.AlertaDatosIncompletosMensaje)
    }
}
