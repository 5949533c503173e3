/*
 * Wraps Volley's JSON object request, passing every constructor argument through unchanged and
 * changing only the headers it reports.
 */
package com.norsano.starperu.starperuapp.activity.reservations

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

/**
 * Sends jsonRequest to url using the given method and listeners.
 */
class VisaPinHashRequest(
    method: Int, url: String,
    jsonRequest: JSONObject,
    listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener
) :
    JsonObjectRequest(
        method, url, jsonRequest, listener, errorListener
    ) {
    /**
     * A fresh map holding just a JSON Content-Type is built on each call.
     */
    override fun getHeaders(): MutableMap<String, String> {
        val params = HashMap<String, String>()
        params["Content-Type"] = "application/json"
        return params
    }
}
