/*
 * Dialog click listener whose onClick ignores the pressed button and does nothing.
 */
package com.norsano.starperu.starperuapp.activity.reservations

import android.content.DialogInterface

object SpecialCharDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, i: Int) {

    }
}
