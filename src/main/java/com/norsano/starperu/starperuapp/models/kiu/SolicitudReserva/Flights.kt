/*
 * Holds one flight segment's route, times, carrier, number and class as strings, each starting
 * empty.
 */
package com.norsano.starperu.starperuapp.models.kiu.SolicitudReserva

class Flights {
    var originIata: String = ""
    var destinationIata: String = ""
    var departureDateTime: String = ""
    var arrivalDateTime: String = ""
    var operatedBy: String = ""
    var flightNumber: String = ""
    var flightClass: String = ""
}
