/*
 * Acts on the quote outcome. When quotesAvailable is set, it packs the request, itinerary and
 * quote into a Bundle and opens ResSelectedFlights. Otherwise it posts QuoteErrorDialogRunnable to
 * the UI thread.
 */
package com.norsano.starperu.starperuapp.activity.reservations

import android.content.Intent
import android.os.Bundle
import com.google.gson.Gson
import com.norsano.starperu.starperuapp.models.kiu.Cotizacion.Cotizacion
import com.norsano.starperu.starperuapp.models.kiu.Itinerario.Itinerario
import com.norsano.starperu.starperuapp.models.promocode.DataPromo

class QuotesResultRunnable(val listener: QuotesResponseListener) : Runnable {
    override fun run() {
        if (listener.request.flight.quotesAvailable) {
            val bundle = Bundle()
            bundle.putSerializable("getQuotesReq", listener.request.flight.getQuotesReq)
            // The itinerary and quote go in as Gson JSON strings, while getQuotesReq goes in as a
            // Serializable. Reading the strings back needs the matching Gson type.
            bundle.putString("itinerario", Gson().toJson(listener.request.flight.itinerario, Itinerario::class.java))
            bundle.putString("cotizacion", Gson().toJson(listener.request.flight.cotizacion, Cotizacion::class.java))
            // promoCode is added only when hasPromoCode is true, so a missing promoCode extra
            // means no promo was applied.
            if(listener.request.flight.hasPromoCode){
                bundle.putString("promoCode", Gson().toJson(listener.request.flight.promoInfo, DataPromo::class.java))
            }
            val intent = Intent(listener.request.flight, ResSelectedFlights::class.java)
            intent.putExtras(bundle)
            listener.request.flight.startActivity(intent)
        } else {
            listener.request.flight.runOnUiThread(QuoteErrorDialogRunnable(this))
        }
    }
}
