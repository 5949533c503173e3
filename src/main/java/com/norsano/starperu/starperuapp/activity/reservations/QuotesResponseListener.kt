/*
 * Parses a quote response into a Cotizacion, stores it on the activity and sets quotesAvailable.
 * It then hands off to QuotesResultRunnable on a new thread.
 */
package com.norsano.starperu.starperuapp.activity.reservations

import android.util.Log
import com.android.volley.Response
import com.google.gson.Gson
import com.norsano.starperu.starperuapp.models.kiu.Cotizacion.Cotizacion
import org.json.JSONObject

class QuotesResponseListener(val request: QuotesRunnable): Response.Listener<JSONObject> {
    override fun onResponse(response: JSONObject?) {
        Log.println(Log.INFO, "Vigia Result", response.toString())
        val quote = Gson().fromJson(response.toString(), Cotizacion::class.java)
        // A null parse leaves both cotizacion and quotesAvailable as they were, so
        // QuotesResultRunnable acts on the earlier values.
        val foundQuotes = quote != null

        if(foundQuotes){
            request.flight.cotizacion = quote
            // A total fare of zero or less counts as no quote.
            request.flight.quotesAvailable = request.flight.cotizacion.tarifaTotal > 0
        }

        val result = Thread(
            QuotesResultRunnable(this)
        )
        result.start()

    }
}
