/*
 * Handles the reservation reply by reading the JSON body as a VigiaShortResult, running its
 * result_message through CryptoFramework.DecryptData, and storing the parsed Reserva on the owning
 * activity. The loading video is then stopped on the UI thread. A worker thread either opens
 * ResPayment with the booking data bundled or shows an error dialog. All state is reached through
 * submitter.owner.activity.
 */
package com.norsano.starperu.starperuapp.activity.reservations

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import com.android.volley.Response
import com.google.gson.Gson
import com.norsano.starperu.starperuapp.R
import com.norsano.starperu.starperuapp.models.kiu.Cotizacion.Cotizacion
import com.norsano.starperu.starperuapp.models.kiu.Itinerario.Itinerario
import com.norsano.starperu.starperuapp.models.kiu.Reserva
import com.norsano.starperu.starperuapp.models.kiu.SolicitudReserva.SolicitudReserva
import com.norsano.starperu.starperuapp.models.promocode.DataPromo
import com.norsano.starperu.starperuapp.models.vigia.VigiaShortResult
import com.norsano.starperu.starperuapp.utilities.CryptoFramework
import org.json.JSONObject

class VigiaResponseListener(private val submitter: ReservationSubmitter): Response.Listener<JSONObject?> {

    override fun onResponse(response: JSONObject?) {

        Log.e("Vigia createReservation",response.toString())
        val gson = Gson()
        // Converts the JSONObject back to text so Gson can map it, which yields the outer
        // result_code and result_message.
        val responseModel = gson.fromJson(response.toString(), VigiaShortResult::class.java)

        Log.e("Vigia responseModel",responseModel.toString())
        // Only result_message goes through DecryptData, and its output text is what gets parsed as
        // the Reserva.
        val dec = CryptoFramework.DecryptData(responseModel.result_message)
        val responseResult = gson.fromJson(dec, Reserva::class.java)
        Log.e("Vigia dec",dec.toString())
        Log.e("Vigia responseResult",responseResult.toString())
        // Stored before result_code is checked, so the activity keeps whatever was parsed even
        // when the reply reports failure.
        submitter.owner.activity.reserva = responseResult


        // Hiding and stopping the video are view changes, so they run on the UI thread, and this
        // happens for every reply.
        submitter.owner.activity.runOnUiThread {
            submitter.owner.activity.findViewById<VideoView>(R.id.LoadingVideo).visibility = View.INVISIBLE
            submitter.owner.activity.findViewById<VideoView>(R.id.LoadingVideo).stopPlayback()
        }


        val thread = Thread(Runnable {
            // Only result code 1 can lead to payment, and any other code shows the error dialog.
            if(responseModel.result_code == 1){
                // Code 1 alone is not enough, because a reservation with a null or empty
                // codigoReserva is handled like a failure.
                if(submitter.owner.activity.reserva != null && !submitter.owner.activity.reserva!!.codigoReserva.isNullOrEmpty()){
                    val intent = Intent(submitter.owner.activity, ResPayment::class.java)
                    val bundle = Bundle()
                    // getQuotesReq travels as a Serializable, while the other models are written
                    // as Gson JSON strings under the keys named here.
                    bundle.putSerializable("getQuotesReq", submitter.owner.activity.getQuotesReq)
                    bundle.putString("itinerario", Gson().toJson(submitter.owner.activity.itinerario, Itinerario::class.java))
                    bundle.putString("cotizacion", Gson().toJson(submitter.owner.activity.cotizacion, Cotizacion::class.java))
                    bundle.putString("solicitudReserva", Gson().toJson(submitter.owner.activity.solicitudReserva, SolicitudReserva::class.java))
                    bundle.putString("reserva", Gson().toJson(submitter.owner.activity.reserva, Reserva::class.java))
                    // The promoCode entry is added only when _hayPromo is set, so it can be absent
                    // from the bundle.
                    if(submitter.owner.activity.getQuotesReq._hayPromo){
                        bundle.putString("promoCode", Gson().toJson(submitter.owner.activity.promoInfo, DataPromo::class.java))
                    }
                    intent.putExtras(bundle)
                    submitter.owner.activity.startActivity(intent)
                }else{
                    // Dialogs need the UI thread, so this is posted from the worker thread, and OK
                    // only closes the dialog.
                    submitter.owner.activity.runOnUiThread {
                        val builder = AlertDialog.Builder(submitter.owner.activity)
                        builder.setTitle(R.string.AlertaErrorGeneracionReservaTitulo)
                        builder.setMessage(R.string.AlertaErrorGeneracionReservaMensaje)
                        builder.setPositiveButton("OK") { dialog, which ->
                            // Do nothing but close the dialog
                        }
                        builder.create().show()
                    }
                }

            }else{
                // Uses the same title and message as the empty-code case, so both failures look
                // identical to the user.
                submitter.owner.activity.runOnUiThread {
                    val builder = AlertDialog.Builder(submitter.owner.activity)
                    builder.setTitle(R.string.AlertaErrorGeneracionReservaTitulo)
                    builder.setMessage(R.string.AlertaErrorGeneracionReservaMensaje)
                    builder.setPositiveButton("OK") { dialog, which ->
                        // Do nothing but close the dialog
                    }
                    builder.create().show()
                }
            }
        })
        thread.start()
    }
}
