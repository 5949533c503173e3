/*
 * Serializable passenger phone kept as separate area code and number strings.
 */
package com.norsano.starperu.starperuapp.models.kiu.SolicitudReserva

import java.io.Serializable

class PaxPhone : Serializable {
    var areaCode: String = ""
    var number: String = ""
}
