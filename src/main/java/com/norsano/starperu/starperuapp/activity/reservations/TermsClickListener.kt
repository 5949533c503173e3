package com.norsano.starperu.starperuapp.activity.reservations

import android.view.View

class TermsClickListener(val flight: ResSelectFlight): View.OnClickListener {
	override fun onClick(v: View?) {
		// Terms are fetched only for a non-zero familiaSeleccionada, on a separate thread.
		if (flight.familiaSeleccionada != 0) {
			Thread(TermsFetchRunnable(this)).start()
		}
	}
}
