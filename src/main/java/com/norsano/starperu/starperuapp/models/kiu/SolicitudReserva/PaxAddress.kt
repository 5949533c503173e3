/*
 * Serializable postal address of a passenger, every field a string starting empty.
 */
package com.norsano.starperu.starperuapp.models.kiu.SolicitudReserva

import java.io.Serializable

class PaxAddress : Serializable {
    var address: String = ""
    var city: String = ""
    var postalCode: String = ""
    var stateProv: String = ""
    var country: String = ""
}
