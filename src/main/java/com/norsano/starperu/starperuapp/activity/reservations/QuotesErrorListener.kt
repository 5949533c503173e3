/*
 * Error listener for quote requests that only prints the message. No dialog, flag or other state
 * change follows.
 */
package com.norsano.starperu.starperuapp.activity.reservations

import com.android.volley.Response
import com.android.volley.VolleyError

object QuotesErrorListener: Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError?) {
        print(error?.message)
    }
}
