/*
 * Shows and starts the LoadingVideo view on the ResSelectFlight activity. PromoCodeRunnable posts
 * it to the UI thread, and GetFlightsResponseListener later hides and stops the same view.
 */
package com.norsano.starperu.starperuapp.activity.reservations

import android.view.View
import android.widget.VideoView
import com.norsano.starperu.starperuapp.R

class PromoCodeVideoRunnable(private val promo: PromoCodeRunnable): Runnable {
    override fun run() {
        promo.flight.findViewById<VideoView>(R.id.LoadingVideo).start()
        promo.flight.findViewById<VideoView>(R.id.LoadingVideo).visibility = View.VISIBLE
    }
}
