/*
 * Collects flights, passengers and a ruc string, and turns them on demand into a request body.
 * Reading json walks both arrays into nested JSON objects, adds ruc, then passes the whole payload
 * text through CryptoFramework.EncryptData and wraps the result under a single data key. Nothing
 * is cached, so each read rebuilds and re-encrypts, and field changes show on the next read.
 */
package com.norsano.starperu.starperuapp.models.kiu.SolicitudReserva

import com.norsano.starperu.starperuapp.utilities.CryptoFramework

import java.io.Serializable

import org.json.JSONArray
import org.json.JSONObject

class SolicitudReserva : Serializable{
    /**
     * Must be set before json is read; null makes the getter throw, while an empty array yields an
     * empty flights list.
     */
    var flights: Array<Flights>? = null
    /**
     * Same rule as flights, but it is checked only after flights has passed.
     */
    var pax: Array<Passenger>? = null
    var ruc: String = ""

    /**
     * Builds the plain payload first and encrypts only after both loops finish, so a throw leaves
     * no partial result for the caller.
     */
    val json: JSONObject
        get() {
            val mainJson = JSONObject()

            val flightsJson = JSONArray()

            // flights is checked before pax, so when both are null the exception comes from here.
            if (flights != null)
                // One JSON object per segment, in array order; two segments give a two-element
                // flights array.
                for (flight in flights!!) {
                    val flightJson = JSONObject()
                    flightJson.put("originIata ", flight.originIata)
                    flightJson.put("destinationIata ", flight.destinationIata)
                    flightJson.put("departureDateTime ", flight.departureDateTime)
                    flightJson.put("arrivalDateTime ", flight.arrivalDateTime)
                    flightJson.put("operatedBy ", flight.operatedBy)
                    flightJson.put("flightNumber ", flight.flightNumber)
                    flightJson.put("flightClass ", flight.flightClass)
                    flightsJson.put(flightJson)
                }
            else
                throw NullPointerException()

            val paxJson = JSONArray()

            if (pax != null)
                for (pasajero in pax!!) {
                    val pasajeroJson = JSONObject()
                    pasajeroJson.put("paxType ", pasajero.paxType)
                    pasajeroJson.put("paxBirthDate ", pasajero.paxBirthDate)
                    val jsonPaxName = JSONObject()
                    // A missing paxName passes null, which org.json's put treats as removing the
                    // key, so the name object ends up empty instead of failing.
                    jsonPaxName.put("givenName ", if (pasajero.paxName != null) pasajero.paxName!!.givenName else null)
                    jsonPaxName.put("prefix ", if (pasajero.paxName != null) pasajero.paxName!!.prefix else null)
                    jsonPaxName.put("surName ", if (pasajero.paxName != null) pasajero.paxName!!.surName else null)
                    pasajeroJson.put("paxName ", jsonPaxName)
                    val paxPhone = JSONObject()
                    // A missing paxPhone is handled like a missing name and gives an empty phone
                    // object.
                    paxPhone.put("areaCode ", if (pasajero.paxPhone != null) pasajero.paxPhone!!.areaCode else null)
                    paxPhone.put("number ", if (pasajero.paxPhone != null) pasajero.paxPhone!!.number else null)
                    pasajeroJson.put("paxPhone ", paxPhone)
                    pasajeroJson.put("paxMail ", pasajero.paxMail)
                    val paxDocument = JSONObject()
                    // Same null handling for the document: no paxDocument gives an empty object.
                    paxDocument.put("docId ", if (pasajero.paxDocument != null) pasajero.paxDocument!!.docId else null)
                    paxDocument.put("docType ", if (pasajero.paxDocument != null) pasajero.paxDocument!!.docType else null)
                    pasajeroJson.put("paxDocument ", paxDocument)
                    val paxAddress = JSONObject()
                    // Same again for the address: each of the five keys is dropped when paxAddress
                    // is null.
                    paxAddress.put("address ", if (pasajero.paxAddress != null) pasajero.paxAddress!!.address else null)
                    paxAddress.put("city ", if (pasajero.paxAddress != null) pasajero.paxAddress!!.city else null)
                    paxAddress.put("postalCode ", if (pasajero.paxAddress != null) pasajero.paxAddress!!.postalCode else null)
                    paxAddress.put("stateProv ", if (pasajero.paxAddress != null) pasajero.paxAddress!!.stateProv else null)
                    paxAddress.put("country ", if (pasajero.paxAddress != null) pasajero.paxAddress!!.country else null)
                    pasajeroJson.put("paxAddress ", paxAddress)
                    // Written as a number, not a string, and 0 when never set.
                    pasajeroJson.put("paxRph ", pasajero.paxRph)
                    paxJson.put(pasajeroJson)
                }
            else
                throw NullPointerException()

            mainJson.put("flights", flightsJson)
            mainJson.put("pax", paxJson)
            // Added as-is, so an unset ruc is sent as an empty string.
            mainJson.put("ruc", ruc)

            // The request body is sent encrypted, with backslashes stripped from the result
            val mainJsonObject = JSONObject()
            // The result has one key, data, holding the encrypted text of the whole payload, so
            // none of the payload keys appear in it directly.
            mainJsonObject.put("data",CryptoFramework.EncryptData(mainJson.toString()).toString().replace("\\",""))
            return mainJsonObject
        }

}
