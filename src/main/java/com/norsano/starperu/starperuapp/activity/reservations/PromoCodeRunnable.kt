/*
 * Checks the activity's promo code against today's date, the search dates, the route and the trip
 * type. Only when every check passes does it start the search through flight.getFlights(fecha).
 * Each failed check shows a primerPlanoAlert, with the message picked by which check failed. The
 * loading video is posted to the UI thread first, so it plays while the checks run. The generado
 * flag selects one of two kinds of code. "N" codes must be active and inside their fecha_inicio to
 * fecha_fin window. "U" codes must be unused and active, and they skip that window check.
 */
package com.norsano.starperu.starperuapp.activity.reservations

import com.norsano.starperu.starperuapp.R
import com.norsano.starperu.starperuapp.models.TipoVueloKIU
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PromoCodeRunnable(val flight: ResSelectFlight,private val fecha: String): Runnable {
    override fun run() {
        flight.runOnUiThread(PromoCodeVideoRunnable(this))

        // Today's date is formatted as year-month-day text for the comparison with fecha_inicio
        // and fecha_fin.
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val currentDate = sdf.format(Date())

        if(flight.promoInfo.generado == "N"){
            if(flight.promoInfo.estado == "Y"){
                // The current date must fall between fecha_inicio and fecha_fin; otherwise message
                // 6 is shown.
                if(flight.comun.entreDosFechas(currentDate, flight.promoInfo.fecha_inicio, flight.promoInfo.fecha_fin)){
                    // Both the departure date and, for a round trip, dtdf2 must lie within the promo
                    // travel range. Kotlin's `and` evaluates both sides.
                    if(flight.comun.entreDosFechas(fecha, flight.promoInfo.fecha_vuelo_ida, flight.promoInfo.fecha_vuelo_retorno) and (flight.availableflightsReq.ft == TipoVueloKIU.OneWay || flight.comun.entreDosFechas(flight.availableflightsReq.dtdf2, flight.promoInfo.fecha_vuelo_ida, flight.promoInfo.fecha_vuelo_retorno))){
                        // The route key is the origin code followed directly by the destination
                        // code, so o "AAA" and d "BBB" look for "AABBB"-style text "AAABBB". This
                        // is a substring check on ruta, not an exact match.
                        if(flight.promoInfo.ruta.contains(flight.availableflightsReq.o + flight.availableflightsReq.d)){
                            // OneWay maps to "O" and any other trip type maps to "R". That letter
                            // must appear in tipo_vuelo.
                            if(flight.promoInfo.tipo_vuelo.contains(if(flight.availableflightsReq.ft == TipoVueloKIU.OneWay) "O" else "R")){
                                flight.getFlights(fecha)

                            }else{
                                flight.primerPlanoAlert(R.string.vacio, R.string.AlertaPromoCodeMensaje2)
                            }
                        }else{
                            flight.primerPlanoAlert(R.string.vacio, R.string.AlertaPromoCodeMensaje3)
                        }
                    }else{
                        flight.primerPlanoAlert(R.string.vacio, R.string.AlertaPromoCodeMensaje4)
                    }
                }else{
                    flight.primerPlanoAlert(R.string.vacio, R.string.AlertaPromoCodeMensaje6)
                }
            }else{
                flight.primerPlanoAlert(R.string.vacio, R.string.AlertaPromoCodeMensaje5)
            }
        }else if(flight.promoInfo.generado == "U"){
            if(flight.promoInfo.usado == "N"){
                if(flight.promoInfo.estado == "Y"){
                    if(flight.comun.entreDosFechas(fecha, flight.promoInfo.fecha_vuelo_ida, flight.promoInfo.fecha_vuelo_retorno) and (flight.availableflightsReq.ft == TipoVueloKIU.OneWay || flight.comun.entreDosFechas(flight.availableflightsReq.dtdf2, flight.promoInfo.fecha_vuelo_ida, flight.promoInfo.fecha_vuelo_retorno))){
                        if(flight.promoInfo.ruta.contains(flight.availableflightsReq.o + flight.availableflightsReq.d)){
                            if(flight.promoInfo.tipo_vuelo.contains(if(flight.availableflightsReq.ft == TipoVueloKIU.OneWay) "O" else "R")){
                                flight.getFlights(fecha)

                            }else{
                                flight.primerPlanoAlert(R.string.vacio, R.string.AlertaPromoCodeMensaje2)
                            }
                        }else{
                            flight.primerPlanoAlert(R.string.vacio, R.string.AlertaPromoCodeMensaje3)
                        }
                    }else{
                        flight.primerPlanoAlert(R.string.vacio, R.string.AlertaPromoCodeMensaje4)
                    }
                }else{
                    flight.primerPlanoAlert(R.string.vacio, R.string.AlertaPromoCodeMensaje5)
                }
            }else{
                // An already-used code gets message 5, the same message shown for an inactive
                // code.
                flight.primerPlanoAlert(R.string.vacio, R.string.AlertaPromoCodeMensaje5)
            }
        }else{
            // Any generado value other than "N" or "U" also ends in message 5.
            flight.primerPlanoAlert(R.string.vacio, R.string.AlertaPromoCodeMensaje5)
        }
    }
}
