package com.norsano.starperu.starperuapp.models.kiu

import com.norsano.starperu.starperuapp.models.TipoVueloKIU
import java.io.Serializable

class KIU_Req_GetQuote: Serializable {
    var o = ""                      //*    Código de aeropuerto de Origen (3 caracteres)
    var d = ""                      //*    Código de aeropuerto de Destino (3 caracteres)
    var ft : TipoVueloKIU = TipoVueloKIU.Roundtrip  //*    Tipo de Vuelo (un solo tramo, ida y vuelta, etc)
    /**
     * Adults start at 0 here, unlike 1 in the flights request, so paxCount starts at zero.
     */
    var adt = 0                       //*    Cantidad de adultos
    var cnn = 0                       //*    Cantidad de niños
    var inf = 0                       //*    Cantidad de infantes
    /**
     * Recomputed on every read from the three counts.
     */
    val paxCount: Int
        get() {
            return adt + cnn + inf
        }

    /**
     * Always derived from ft: OneWay gives "O", Roundtrip "R".
     */
    val ftForWeb: String
        get() {
            when (ft) {
                TipoVueloKIU.OneWay -> { return "O" }
                TipoVueloKIU.Roundtrip -> { return "R" }
            }
        }

    //-----Variables temporales-----
    var _firstFlightId = 0
    /**
     * First and second leg each keep their own flight id, rate id, price and rate name.
     */
    var _firstFlightRateId = 0
    var _firstFlightPrice = 0.0
    var _secondFlightId = 0
    var _secondFlightRateId = 0
    var _secondFlightPrice = 0.0
    var _hayPromo = false
    var _firstFlightPriceBase = 0.0         // Guarda el precio base sin modificaciones, si es que tuvo descuento en el primer tramo
    var _firstFlightRateName = ""
    var _secondFlightRateName = ""

    /**
     * Leg details stay empty strings until set.
     */
    var firstFlightClass = ""
    var firstFlightNumber = ""
    var firstFlightDepartureDT = ""
    var firstFlightArrivalDT = ""

    var secondFlightClass = ""
    var secondFlightNumber = ""
    var secondFlightDepartureDT = ""
    var secondFlightArrivalDT = ""

}
