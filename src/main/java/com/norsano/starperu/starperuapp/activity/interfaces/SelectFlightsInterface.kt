/*
 * Contract for a flight-selection host: mutable properties track the flight being set, data
 * validity and the quote request.
 */
package com.norsano.starperu.starperuapp.activity.interfaces

import com.norsano.starperu.starperuapp.models.kiu.KIU_Req_GetQuote

interface SelectFlightsInterface {

    var currentFlightBeingSet : Int

    var dataIsValid : Boolean

    var getQuotesReq : KIU_Req_GetQuote

    /**
     * All twelve values are positional and several share a type, so argument order must match this
     * signature.
     */
    fun setSelectedFlightData(claseKIU: String, codigoVuelo: String, fechaSalida: String, fechaLlegada: String,
                              precio: Double, precioBase: Double, hayDscto: Boolean, identificador: Int,
                              rateName: String, rateId: Int, location: Int, familia: Int)

}
