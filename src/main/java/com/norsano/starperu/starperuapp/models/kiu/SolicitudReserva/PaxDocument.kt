/*
 * Serializable passenger identity document: an identifier plus its type.
 */
package com.norsano.starperu.starperuapp.models.kiu.SolicitudReserva

import java.io.Serializable

class PaxDocument : Serializable{
    var docId: String = ""
    var docType: String = ""
}
