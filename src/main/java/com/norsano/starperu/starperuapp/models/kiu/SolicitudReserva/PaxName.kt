/*
 * Serializable passenger name split into prefix, given name and surname.
 */
package com.norsano.starperu.starperuapp.models.kiu.SolicitudReserva

import java.io.Serializable

class PaxName : Serializable {
    var prefix: String = ""
    var givenName: String = ""
    var surName: String = ""
}
