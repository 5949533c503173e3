package com.norsano.starperu.starperuapp.activity.reservations

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.norsano.starperu.starperuapp.models.vigia.VisaPinHash
import org.json.JSONObject

/**
 * Sends jSON to urlVigiaUrl using the given method and listeners.
 */
class VisaPinHashRequest(
    private val outer: DelegatesResponseHandler,
    private val url: String,
    private val responseModel: VisaPinHash,
    method: Int, urlVigiaUrl: String,
    jSON: JSONObject,
    rs: Response.Listener<JSONObject>,
    vo: Response.ErrorListener
) :
    JsonObjectRequest(
        method, urlVigiaUrl, jSON, rs, vo
    ) {
    /**
     * Only a JSON Content-Type header is sent. No other headers are added to the request.
     */
    override fun getHeaders(): MutableMap<String, String> {
        val params = HashMap<String, String>()
        params["Content-Type"] = "application/json"
        return params
    }
}
