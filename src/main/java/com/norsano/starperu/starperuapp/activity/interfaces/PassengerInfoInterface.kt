/*
 * Callback contract for a passenger form: both pickers receive the text field together with the
 * Passenger it belongs to, while the other methods take no passenger.
 */
package com.norsano.starperu.starperuapp.activity.interfaces

import android.widget.AutoCompleteTextView

import com.norsano.starperu.starperuapp.models.kiu.SolicitudReserva.Passenger

interface PassengerInfoInterface {

    fun showDocumentTypePicker(textField: AutoCompleteTextView, passenger: Passenger)

    fun showNationalityPicker(textField: AutoCompleteTextView, passenger: Passenger)

    fun updateRuc(ruc: String)

    fun validateButton()

    fun specialCharIsIncluded()
}
