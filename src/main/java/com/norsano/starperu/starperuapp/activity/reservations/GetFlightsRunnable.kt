/*
 * Runs a flight-availability search for the ResSelectFlight activity. It writes the chosen date
 * into the activity's shared request, logs a search event built from the request fields, and sends
 * a Volley JSON POST whose path comes from VigiaCloud.getAvailableFlights. The reply goes to
 * GetFlightsResponseListener and failures go to GetFlightsErrorListener. Both listeners are given
 * this runnable, so they reach the same activity and request.
 */
package com.norsano.starperu.starperuapp.activity.reservations

import android.os.Bundle
import android.util.Log
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.norsano.starperu.starperuapp.models.TipoVueloKIU
import com.norsano.starperu.starperuapp.models.vigia.VigiaCloud

class GetFlightsRunnable(val flight: ResSelectFlight, private val fecha: String) : Runnable {
    override fun run() {

        // A new request queue is built on each run, with the activity as its context.
        val queue = Volley.newRequestQueue(flight)

        // The departure date is overwritten before anything reads it, so both the analytics bundle
        // and the URL carry fecha. dtdf2 stays as the caller left it.
        flight.availableflightsReq.dtdf1 = fecha

        Log.e("dtdf1", flight.availableflightsReq.dtdf1.toString())

        val bundle = Bundle()
        bundle.putString("origin", flight.availableflightsReq.o)
        bundle.putString("destination", flight.availableflightsReq.d)
        bundle.putString("departureDate", flight.availableflightsReq.dtdf1)
        bundle.putString("arrivalDate", flight.availableflightsReq.dtdf2)
        // Trip type and passenger counts are stored as their toString text, so an adt of 2 goes in
        // as "2".
        bundle.putString("ft", flight.availableflightsReq.ft.toString())
        bundle.putString("adt", flight.availableflightsReq.adt.toString())
        bundle.putString("cnn", flight.availableflightsReq.cnn.toString())
        bundle.putString("inf", flight.availableflightsReq.inf.toString())

        flight.firebaseAnalytics.logEvent("SP_UsuarioBuscaVuelo", bundle)

        val urlDispo = ("https://api.carrier.example/"
                + VigiaCloud.getAvailableFlights(flight.availableflightsReq.o,
            flight.availableflightsReq.d,
            flight.availableflightsReq.dtdf1,
            flight.availableflightsReq.dtdf2,
            if (flight.availableflightsReq.ft == TipoVueloKIU.OneWay)
                0
            else
                1,
            flight.availableflightsReq.adt,
            flight.availableflightsReq.cnn,
            flight.availableflightsReq.inf))
        Log.println(Log.ERROR, "Dispo fechs", urlDispo)
        val requestDispo = JsonObjectRequest(
            Request.Method.POST,
            urlDispo,
            null,
            GetFlightsResponseListener(this),
            GetFlightsErrorListener(this))

        // Add the request to the RequestQueue.
        queue.add(requestDispo)
        queue.start()
    }
}
