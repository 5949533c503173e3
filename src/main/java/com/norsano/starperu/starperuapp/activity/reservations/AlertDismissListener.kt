package com.norsano.starperu.starperuapp.activity.reservations

import android.content.DialogInterface

/**
 * It holds no state, so one shared instance serves every button that only closes its dialog.
 */
object AlertDismissListener: DialogInterface.OnClickListener {
	override fun onClick(dialog: DialogInterface?, which: Int) {
		// Nothing to do; the dialog dismisses itself.
	}
}
