/*
 * Turns the availability response into an Itinerario, then records on the activity which legs have
 * flights and stores the itinerary. Only after that does it rebuild the screen on the UI thread.
 * The flags and itinerary are written before the UI block is posted, so the setup calls inside it
 * already see them.
 */
package com.norsano.starperu.starperuapp.activity.reservations

import android.util.Log
import android.view.View
import android.widget.VideoView
import com.android.volley.Response
import com.google.gson.Gson
import com.norsano.starperu.starperuapp.R
import com.norsano.starperu.starperuapp.models.TipoVueloKIU
import com.norsano.starperu.starperuapp.models.kiu.Itinerario.Itinerario
import org.json.JSONObject

class GetFlightsResponseListener(private val runnable: GetFlightsRunnable): Response.Listener<JSONObject> {
    override fun onResponse(response: JSONObject?) {
        Log.println(Log.INFO, "Vigia Result", response.toString())
        val kiuItinerario = Gson().fromJson(response.toString(), Itinerario::class.java)
        // Departure flights count only when the trip type is OneWay or Roundtrip and the parsed
        // list is non-null and non-empty. Any other ft value leaves the flag false.
        runnable.flight.departureFlightsAvailable = (runnable.flight.availableflightsReq.ft == TipoVueloKIU.OneWay
                || runnable.flight.availableflightsReq.ft == TipoVueloKIU.Roundtrip)
                && !kiuItinerario.vuelosIda.isNullOrEmpty()

        // Return flights also need a Roundtrip request, so a OneWay search with a non-empty
        // vuelosRetorno still gives false.
        runnable.flight.returnFlightsAvailable = runnable.flight.availableflightsReq.ft == TipoVueloKIU.Roundtrip && !kiuItinerario.vuelosRetorno.isNullOrEmpty()
        runnable.flight.itinerario = kiuItinerario


        // Hides and stops the LoadingVideo view that PromoCodeVideoRunnable started. It then runs
        // setView, setModels, setDelegates and setVista in that order.
        runnable.flight.runOnUiThread {
            val flightsLoader = runnable.flight.findViewById<VideoView>(R.id.LoadingVideo)
            flightsLoader.visibility = View.INVISIBLE
            runnable.flight.findViewById<VideoView>(R.id.LoadingVideo).stopPlayback()
            runnable.flight.setView()
            runnable.flight.setModels()
            runnable.flight.setDelegates()
            runnable.flight.setVista()
        }

    }
}
