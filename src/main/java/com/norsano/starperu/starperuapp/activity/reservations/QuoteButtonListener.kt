/*
 * Empty handler for the quote error dialog's OK button, so pressing OK just dismisses the dialog.
 */
package com.norsano.starperu.starperuapp.activity.reservations

import android.content.DialogInterface

object QuoteButtonListener: DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {

    }
}
