package com.norsano.starperu.starperuapp.activity.reservations

import com.android.volley.Response
import com.android.volley.VolleyError
import com.google.gson.Gson
import com.norsano.starperu.starperuapp.models.vigia.VigiaShortResult
import com.norsano.starperu.starperuapp.models.vigia.VisaPinHash
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback

/**
 * Takes the replies of a card payment's set-up for ResPayment, in order: the gateway's security
 * token, its pin hash, and the airline's set-up (VisaPinHashRequest). Each good reply starts the
 * next step; a failed one shows ErrorAlertRunnable's dialog.
 */
class DelegatesResponseHandler(private val payment: ResPayment) : Response.Listener<JSONObject>, Response.ErrorListener {

    var token = ""
    lateinit var pinHash: VisaPinHash

    val tokenReply = reply<String>({ it.isNotEmpty() }) {
        token = it
        payment.getPinHash(this)
    }

    val pinHashReply = reply<VisaPinHash>({ !it.pinHash.isNullOrEmpty() }) {
        pinHash = it
        payment.setUpCardPayment(this)
    }

    /**
     * A gateway reply: a successful one whose body passes the check goes on to the next step.
     */
    private fun <T> reply(accepted: (T) -> Boolean, next: (T) -> Unit) = object : Callback<T> {
        override fun onResponse(call: Call<T>, response: retrofit2.Response<T>) {
            val body = response.body()
            if (response.isSuccessful && body != null && accepted(body)) next(body) else payment.showError()
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            payment.showError()
        }
    }

    /**
     * The set-up reply: only result_code 1 goes on to the card SDK.
     */
    override fun onResponse(response: JSONObject?) {
        val result = Gson().fromJson(response.toString(), VigiaShortResult::class.java)
        if (result != null && result.result_code == 1) {
            payment.authorizeCard(this)
        } else {
            payment.showError()
        }
    }

    override fun onErrorResponse(error: VolleyError?) {
        payment.showError()
    }
}
