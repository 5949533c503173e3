/*
 * Posts the sale record to the registry endpoint with Volley and turns the reply into either the
 * success screen or an error dialog. The loading video is shown on the UI thread before the
 * request, and both the success and failure callbacks hide it. On success, the VisaNet result, the
 * reservation and a contact name go as strings in a bundle to the success activity.
 */
package com.norsano.starperu.starperuapp.activity.reservations

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.norsano.starperu.starperuapp.R
import com.norsano.starperu.starperuapp.models.kiu.Reserva
import com.norsano.starperu.starperuapp.models.pasarelas.VisaNetResult
import com.norsano.starperu.starperuapp.models.vigia.VigiaShortResult
import org.json.JSONObject

/**
 * Sends the sale to the registry. If result_code is 1, it opens ResPaymentSuccess with the VisaNet
 * result. Any other code, or a network error, shows the error dialog.
 */
internal class PaymentResultRunnable(
    private val payment: ResPayment,
    private val sale: JSONObject,
    private val visanetResult: VisaNetResult
) : Runnable {
    override fun run() {
        // A new request queue is built on every run, using the payment screen as its context.
        val queue = Volley.newRequestQueue(payment)
        // View changes are posted to the UI thread, so run may be invoked from any thread.
        payment.runOnUiThread {
            payment.findViewById<VideoView>(R.id.LoadingVideo).start()
            payment.findViewById<VideoView>(R.id.LoadingVideo).visibility = View.VISIBLE
        }
        // The sale object is sent as the JSON body, and the reply must itself parse as a JSON
        // object.
        val jsonObjectRequest: JsonObjectRequest = object : JsonObjectRequest(Request.Method.POST, "https://registry.airline.example/api/VI/V2/Success", sale,
            Response.Listener<JSONObject> {
                Log.e("Vigia Result exito", it.toString())
                // The raw reply is logged first, and only result_code from the parsed reply
                // decides what happens next.
                val vigiaShortResult = Gson().fromJson(it.toString(), VigiaShortResult::class.java)

                payment.runOnUiThread {
                    payment.findViewById<VideoView>(R.id.LoadingVideo).visibility = View.INVISIBLE
                    payment.findViewById<VideoView>(R.id.LoadingVideo).stopPlayback()

                    // Any code other than 1 leads to the same error dialog that is used for
                    // network failures.
                    if (vigiaShortResult.result_code == 1) {
                        val bundle = Bundle()

                        val gson = Gson()

                        // Both objects are turned into JSON strings with Gson so the success
                        // screen can rebuild them.
                        bundle.putString("visanetResult", gson.toJson(visanetResult, VisaNetResult::class.java))

                        bundle.putString("reserva", gson.toJson(payment.reserva, Reserva::class.java))

                        // Name of the first passenger that has an e-mail address, else of the first
                        // passenger; a missing name part is left empty.
                        val turista = payment.solicitudReserva.pax!!.firstOrNull { turista -> turista.paxMail.isNotEmpty() } ?: payment.solicitudReserva.pax!!.first()
                        // If pax is null or empty, the lookup above throws before this line. For
                        // example, givenName "Ana" with no surname gives "Ana " with a trailing
                        // space.
                        val nombre = "${turista.paxName?.givenName.orEmpty()} ${turista.paxName?.surName.orEmpty()}"
                        bundle.putString("nombre", nombre)
                        val intent = Intent(payment, ResPaymentSuccess::class.java)
                        intent.putExtras(bundle)
                        // The payment screen is not finished here, so it stays on the back stack
                        // under the success screen.
                        payment.startActivity(intent)
                    } else {
                        val builder = AlertDialog.Builder(payment)
                        builder.setTitle("Error")
                        builder.setMessage("Ocurrió un error al registrar la venta, por favor comuníquate con nuestro Call Center.")
                        builder.setPositiveButton("OK") { _, _ ->

                        }
                        builder.create().show()
                    }
                }
            },
            Response.ErrorListener {
                // Network and HTTP failures arrive here, and the message is printed to standard
                // output rather than the log.
                print(it.message)

                payment.runOnUiThread {
                    payment.findViewById<VideoView>(R.id.LoadingVideo).visibility = View.INVISIBLE
                    payment.findViewById<VideoView>(R.id.LoadingVideo).stopPlayback()

                    val builder = AlertDialog.Builder(payment)
                    builder.setTitle("Error")
                    builder.setMessage("Ocurrió un error al registrar la venta, por favor comuníquate con nuestro Call Center.")
                    builder.setPositiveButton("OK") { _, _ ->

                    }
                    builder.create().show()
                }
            }) {
            // The returned map holds only a JSON Content-Type entry.
            override fun getHeaders(): MutableMap<String, String> {
                val hashMap = HashMap<String, String>()
                hashMap["Content-Type"] = "application/json"
                return hashMap
            }
        }

        queue.add(jsonObjectRequest)
        // The request runs on the queue's worker threads, and Volley delivers the listeners back
        // on the main thread.
        queue.start()
    }
}
