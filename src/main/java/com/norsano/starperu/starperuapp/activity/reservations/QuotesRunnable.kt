/*
 * Builds a quote request from the flights chosen in a ResSelectFlight activity, logs it as an
 * analytics event, then sends it with Volley. The event bundle and the URL read the same
 * getQuotesReq fields, plus origin and destination from availableflightsReq, so a new field must
 * be added in both places. The reply goes to a QuotesResponseListener that receives this runnable,
 * and failures go to QuotesErrorListener.
 */
package com.norsano.starperu.starperuapp.activity.reservations

import android.os.Bundle
import android.util.Log
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.norsano.starperu.starperuapp.models.vigia.VigiaCloud

class QuotesRunnable(val flight: ResSelectFlight): Runnable {
	override fun run() {
		val bundle = Bundle()
		// Each space becomes T, the ISO 8601 separator between date and time; the URL below
		// repeats this conversion, so both carry identical values.
		bundle.putString("vuelo_ida_salida", flight.getQuotesReq.firstFlightDepartureDT.replace(" ", "T"))
		bundle.putString("vuelo_ida_llegada", flight.getQuotesReq.firstFlightArrivalDT.replace(" ", "T"))
		bundle.putString("vuelo_ida", flight.getQuotesReq.firstFlightNumber)
		bundle.putString("vuelo_regreso_salida", flight.getQuotesReq.secondFlightDepartureDT.replace(" ", "T"))
		bundle.putString("vuelo_regreso_llegada", flight.getQuotesReq.secondFlightArrivalDT.replace(" ", "T"))
		bundle.putString("vuelo_regreso", flight.getQuotesReq.secondFlightNumber)
		bundle.putString("vuelo_ida_clase", flight.getQuotesReq.firstFlightClass)
		bundle.putString("vuelo_regreso_clase", flight.getQuotesReq.secondFlightClass)
		// Bundle values here are all strings, so the four counts go through toString, while the
		// URL call below takes them as they are.
		bundle.putString("ft", flight.getQuotesReq.ft.toString())
		bundle.putString("adt", flight.getQuotesReq.adt.toString())
		bundle.putString("cnn", flight.getQuotesReq.cnn.toString())
		bundle.putString("inf", flight.getQuotesReq.inf.toString())
		flight.firebaseAnalytics.logEvent("SP_UsuarioSolicitaCotizacion", bundle)

		val queue = Volley.newRequestQueue(flight)
		val url = "https://quotes.example/" +
				VigiaCloud.getQuote(
						flight.availableflightsReq.o,
						flight.availableflightsReq.d,
						flight.getQuotesReq.firstFlightDepartureDT.replace(" ", "T"),
						flight.getQuotesReq.firstFlightArrivalDT.replace(" ", "T"),
						flight.getQuotesReq.firstFlightNumber,
						flight.getQuotesReq.secondFlightDepartureDT.replace(" ", "T"),
						flight.getQuotesReq.secondFlightArrivalDT.replace(" ", "T"),
						flight.getQuotesReq.secondFlightNumber,
						flight.getQuotesReq.firstFlightClass,
						flight.getQuotesReq.secondFlightClass,
						flight.getQuotesReq.ft,
						flight.getQuotesReq.adt,
						flight.getQuotesReq.cnn,
						flight.getQuotesReq.inf)

		Log.println(Log.INFO, "Url", url)
		// A POST with a null body: every parameter travels inside the URL.
		val req = JsonObjectRequest(Request.Method.POST, url, null, QuotesResponseListener(this), QuotesErrorListener)
		queue.add(req)
		queue.start()
	}
}
