/*
 * Sends the activity's reservation to the booking API when the view is clicked. A background
 * thread first starts the loading video on the UI thread. It then turns solicitudReserva into
 * JSON: a flights array, a pax array with nested name, phone, document and address objects, and
 * the ruc and promo code. Finally it encrypts that JSON string, wraps it under one key and posts
 * it through a fresh Volley queue. Each click builds a new thread, payload and queue.
 */
package com.norsano.starperu.starperuapp.activity.reservations

import android.util.Log
import android.view.View
import android.widget.VideoView
import com.android.volley.Request
import com.android.volley.toolbox.Volley
import com.norsano.starperu.starperuapp.R
import com.norsano.starperu.starperuapp.utilities.CryptoFramework
import org.json.JSONArray
import org.json.JSONObject

class PassengerInfoClickListener(val activity: Res_PassengerInfo) : View.OnClickListener {

    override fun onClick(view: View?) {
        // The work runs off the main thread. The loading video is started first, so it plays while
        // the payload is built and sent.
        Thread(object : ReservationSubmitter(this) { override fun run() {

            // VideoView is a view, so it can only be touched on the UI thread; that is why this
            // worker thread hands the work to runOnUiThread.
            activity.runOnUiThread {
                activity.findViewById<VideoView>(R.id.LoadingVideo).start()
                activity.findViewById<VideoView>(R.id.LoadingVideo).visibility = View.VISIBLE
            }


            val queue = Volley.newRequestQueue(activity)

            //creando objeto de vuelos
            val objFlights = JSONArray()
            val objPax = JSONArray()

            // Flights are copied in list order, one JSON object per flight with seven fields. If
            // flights is null, this line throws and no request is ever sent.
            for (flight in activity.solicitudReserva.flights!!) {

                val objVuelo = JSONObject()
                objVuelo.put("originIata", flight.originIata)
                objVuelo.put("destinationIata", flight.destinationIata)
                objVuelo.put("departureDateTime", flight.departureDateTime)
                objVuelo.put("arrivalDateTime", flight.arrivalDateTime)
                objVuelo.put("operatedBy", flight.operatedBy)
                objVuelo.put("flightNumber", flight.flightNumber)
                objVuelo.put("flightClass", flight.flightClass)

                objFlights.put(objVuelo)
            }

            // If any passenger's name, phone, document or address is null, its !! throws before
            // anything is posted.
            for (pasajero in activity.solicitudReserva.pax!!) {

                val objPasajero = JSONObject()
                objPasajero.put("paxType", pasajero.paxType)
                objPasajero.put("paxBirthDate", pasajero.paxBirthDate)

                val objPaxName = JSONObject()
                objPaxName.put("givenName", pasajero.paxName!!.givenName)
                objPaxName.put("prefix", pasajero.paxName!!.prefix)
                objPaxName.put("surName", pasajero.paxName!!.surName)

                objPasajero.put("paxName", objPaxName)

                val objPaxPhone = JSONObject()
                objPaxPhone.put("areaCode", pasajero.paxPhone!!.areaCode)
                objPaxPhone.put("number", pasajero.paxPhone!!.number)

                objPasajero.put("paxPhone", objPaxPhone)
                objPasajero.put("paxMail", pasajero.paxMail)

                val objPaxDoc = JSONObject()

                objPaxDoc.put("docId", pasajero.paxDocument!!.docId)
                objPaxDoc.put("docType", pasajero.paxDocument!!.docType)

                objPasajero.put("paxDocument", objPaxDoc)

                val objPaxAddress = JSONObject()

                objPaxAddress.put("address", pasajero.paxAddress!!.address)
                objPaxAddress.put("city", pasajero.paxAddress!!.city)
                objPaxAddress.put("postalCode", pasajero.paxAddress!!.postalCode)
                objPaxAddress.put("stateProv", pasajero.paxAddress!!.stateProv)
                objPaxAddress.put("country", pasajero.paxAddress!!.country)

                objPasajero.put("paxAddress", objPaxAddress)
                objPasajero.put("paxRph", pasajero.paxRph)

                objPax.put(objPasajero)
            }

            val infoPost = JSONObject()
            infoPost.put("flights", objFlights)
            infoPost.put("pax", objPax)
            infoPost.put("ruc", activity.solicitudReserva.ruc)

            // Without an active promo the promoCode key is still sent, with an empty string.
            val codigoPromo = if (activity.getQuotesReq._hayPromo) {
                activity.promoInfo.codigo
            } else {""}

            infoPost.put("promoCode", codigoPromo)

            //convertir mensaje a string
            val infoJson = infoPost.toString()

            val data = JSONObject()
            // The server receives only the encrypted string of the whole payload, under the single
            // key data.
            data.put("data", CryptoFramework.EncryptData(infoJson))

            Log.e("Vigia data",data.toString())

            // Send the encrypted reservation as a JSON POST request.
            val reserveRequest =
                ReservationRequest(
                    Request.Method.POST,
                    "https://booking.example/api/Kiu/CreateReservation",
                    data,
                    VigiaResponseListener(this),
                    VigiaErrorListener
                )

            Log.println(Log.INFO, "req", reserveRequest.bodyContentType.toString())
            Log.println(Log.INFO, "req", reserveRequest.body.toString())

            // Success goes to VigiaResponseListener, which is given this submitter, and failure
            // goes to VigiaErrorListener.
            queue.add(reserveRequest)
            queue.start()
        }}).start()
    }
}
