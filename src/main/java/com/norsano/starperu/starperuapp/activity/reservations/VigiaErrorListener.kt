/*
 * Error listener that prints the Volley error's message to standard output and does nothing else.
 */
package com.norsano.starperu.starperuapp.activity.reservations

import com.android.volley.Response
import com.android.volley.VolleyError

object VigiaErrorListener: Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError?) {
        System.out.print(error?.message)
    }
}
