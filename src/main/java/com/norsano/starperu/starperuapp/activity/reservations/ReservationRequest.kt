/*
 * A Volley JSON-object request that passes every argument unchanged to JsonObjectRequest and
 * differs only in the headers it sends.
 */
package com.norsano.starperu.starperuapp.activity.reservations

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

class ReservationRequest (
    method: Int,
    url: String?,
    jsonRequest: JSONObject?,
    listener: Response.Listener<JSONObject?>?,
    errorListener: Response.ErrorListener?
) : JsonObjectRequest(method, url, jsonRequest, listener, errorListener) {
    override fun getHeaders(): Map<String, String> {
        // A fresh map is built on each call, so this single header is all that gets sent.
        val headers =  HashMap<String, String>()
        headers["Content-Type"] = "application/json"
        return headers
    }


}
