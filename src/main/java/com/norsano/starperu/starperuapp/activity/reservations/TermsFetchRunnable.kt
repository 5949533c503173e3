/*
 * Fetches the terms and conditions for the fare family chosen in ResSelectFlight and shows them in
 * a dialog. TermsClickListener runs it on a worker thread and only when familiaSeleccionada is
 * non-zero. Every UI step, whether the dialog or the error alert, goes through runOnUiThread.
 */
package com.norsano.starperu.starperuapp.activity.reservations

import android.util.Base64
import androidx.appcompat.app.AlertDialog
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.norsano.starperu.starperuapp.R
import com.norsano.starperu.starperuapp.models.promocode.TerminosCond
import com.norsano.starperu.starperuapp.models.vigia.VigiaCloud
import java.util.HashMap

class TermsFetchRunnable(private val clickListener: TermsClickListener) : Runnable {
	override fun run() {
		val queue = Volley.newRequestQueue(clickListener.flight)
		val url = VigiaCloud.getTermsCondFam(clickListener.flight.familiaSeleccionada)

		val req = object: JsonObjectRequest(Request.Method.GET, url, null, Response.Listener {response ->
			val responseData = Gson().fromJson(response.toString(), TerminosCond::class.java)
			// A reply without success gets the same alert as a network error.
			if (responseData?.success != null) {
				// Conditions are shown in ascending orden; sortedWith is stable, so equal values
				// keep the server's order.
				val condiciones = responseData.success.data.tyc_larga.sortedWith(compareBy { it.orden })
				var strFull = ""
				for (condlarga in condiciones) {
					// Each condition is prefixed by a space and a newline, so the message opens
					// with a blank line; an empty list gives an empty message.
					strFull += " \n" + condlarga.condicion
				}
				clickListener.flight.runOnUiThread {
					AlertDialog.Builder(clickListener.flight)
							.setTitle("Condiciones")
							.setMessage(strFull)
							.show()
				}
			} else {
				clickListener.flight.runOnUiThread {
					clickListener.flight.primerPlanoAlert(R.string.Error, R.string.ErrorTermCond)
				}
			}
		}, Response.ErrorListener {
			clickListener.flight.runOnUiThread {
				clickListener.flight.primerPlanoAlert(R.string.Error, R.string.ErrorTermCond)
			}
		})
		{
			override fun getHeaders(): Map<String, String> {
				val headers = HashMap<String, String>()
				// Basic auth from the app_user and app_password string resources; NO_WRAP keeps
				// line breaks out of the Base64 text, where they would break the header.
				val credentials = (clickListener.flight.getString(R.string.app_user) + ":" + clickListener.flight.getString(R.string.app_password)).toByteArray(Charsets.UTF_8)
				val b64 = Base64.encodeToString(credentials, Base64.NO_WRAP)
				headers["Authorization"] = "Basic $b64"

				return headers
			}
		}
		queue.add(req)
		queue.start()
	}
}
