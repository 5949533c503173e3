/*
 * Holds one passenger; nested name, phone, document and address start null, other fields start
 * empty or zero.
 */
package com.norsano.starperu.starperuapp.models.kiu.SolicitudReserva

class Passenger {
    var paxAddress: PaxAddress? = null
    var paxDocument: PaxDocument? = null
    var paxName: PaxName? = null
    var paxPhone: PaxPhone? = null
    var paxRph: Int = 0
    var paxType: String = ""
    var paxBirthDate: String = ""
    var paxMail: String = ""
}
