/*
 * Shows one editable row per passenger in a RecyclerView and writes the user's edits straight back
 * into the Passenger objects it was given. The adapter works out the display names and codes for
 * each row's document type, nationality and phone area code, falling back to "NI" and "PE" when
 * the passenger has none, and stores them on the holder. The holder's bindItems then fills the
 * fields, writes those codes back into the passenger and attaches text watchers. Each edit either
 * updates the passenger and asks the delegate to revalidate, or reports a special character to the
 * delegate. Only the row whose paxRph is 1 shows the phone, mail and RUC fields.
 */
package com.norsano.starperu.starperuapp.activity.reservations.views

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norsano.starperu.starperuapp.R
import com.norsano.starperu.starperuapp.activity.interfaces.PassengerInfoInterface
import com.norsano.starperu.starperuapp.models.kiu.SolicitudReserva.Passenger
import com.norsano.starperu.starperuapp.utilities.countryData

/**
 * The passenger array is edited in place by every row, so the caller sees the changes without any
 * callback carrying data. completePaxHeight is the height given to the first passenger's expanded
 * block.
 */
class PassengerInfoCellAdapter(val passengersList: Array<Passenger>, val docTypes: Array<Pair<String,String>>,
                               val countries: Array<countryData>,
                               val passengerInfoDelegate: PassengerInfoInterface, val completePaxHeight: Int) : RecyclerView.Adapter<PassengerInfoCellAdapter.ViewHolder>() {
    /**
     * attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
     * only so the layout params resolve.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.passengerinfotableviewcell_layout,
                parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return passengersList.size
    }

    /**
     * The holder fields must all be set before bindItems runs, because bindItems reads them rather
     * than the passenger when filling the picker fields.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.passengerInfoDelegate=passengerInfoDelegate
        // Throws NoSuchElementException unless docTypes holds a pair whose key is this passenger's
        // docType, or "NI" when docType is empty.
        val docName = docTypes.first{
                it.first== if(passengersList[position].paxDocument!!.docType.isNotEmpty())
                    passengersList[position].paxDocument!!.docType
                else "NI"
            }
        holder.docName=docName.second
        // Holds the code rather than the name. An empty docType becomes "NI", and the lookup
        // throws if docTypes has no "NI" entry.
        holder.docID=if(passengersList[position].paxDocument!!.docType.isNotEmpty())
            passengersList[position].paxDocument!!.docType
        else docTypes.first { it.first == "NI" }.first
        // Throws unless countries holds an entry for the passenger's country code, or for "PE" when the
        // country is empty.
        val counName= countries.first{
                it.codigo_pais== if(passengersList[position].paxAddress!!.country.isNotEmpty())
                    passengersList[position].paxAddress!!.country
                else "PE"
            }
        holder.counName = counName.nombre_pais
        // Like docID, this holds the stored country code, so an empty country becomes "PE".
        holder.counID=if(passengersList[position].paxAddress!!.country.isNotEmpty())
            passengersList[position].paxAddress!!.country
        else countries.first { it.codigo_pais == "PE" }.codigo_pais
        // Falls back to the ddi of the "PE" country entry when the passenger has no area code.
        holder.phoneCode=if(passengersList[position].paxPhone!!.areaCode.isNotEmpty())
            passengersList[position].paxPhone!!.areaCode
        else countries.first{ it.codigo_pais == "PE" }.ddi
        holder.height=completePaxHeight
        holder.bindItems(passenger = passengersList[position])
    }

    /**
     * A holder is reused for different passengers as the list scrolls. Its public fields carry the
     * values the adapter resolved for the current position.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var passengerInfoDelegate : PassengerInfoInterface? = null
        var ruc = ""
        var docID = ""
        var docName= ""
        var counName = ""
        var counID = ""
        var phoneCode=""
        var height=0
        // The watchers added for the passenger bound last, taken off before the fields show another.
        private val watchers = ArrayList<Pair<EditText, TextWatcher>>()

        /**
         * Records each watcher alongside its field so the next bind can detach it. Otherwise a
         * recycled row would keep writing into the previous passenger.
         */
        private fun EditText.watch(watcher: TextWatcher) {
            watchers.add(Pair(this, watcher))
            addTextChangedListener(watcher)
        }

        fun bindItems(passenger: Passenger) {
            // Runs before any setText below, so filling the fields for the new passenger does not
            // fire old watchers that would overwrite the old passenger's data.
            watchers.forEach { (field, watcher) -> field.removeTextChangedListener(watcher) }
            watchers.clear()

            itemView.findViewById<TextView>(R.id.PassengerOrderLabel).text="Pasajero ${passenger.paxRph}"
            // setText comes before watch on every field, so loading the stored value does not
            // trigger the new watcher or validateButton.
            itemView.findViewById<EditText>(R.id.NameTextField).setText(passenger.paxName!!.givenName)
            itemView.findViewById<EditText>(R.id.NameTextField).watch(object :
                TextWatcher {
                override fun afterTextChanged(s: Editable) {
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    //check str special character...
                    if(validateNonSpecialCharacter(s.toString()))
                        // When the text has a special character, givenName keeps its last accepted
                        // value even though the field shows the new text.
                        passengerInfoDelegate!!.specialCharIsIncluded()
                    else {
                        passenger.paxName!!.givenName = s.toString()
                        passengerInfoDelegate!!.validateButton()
                    }}

            })
            itemView.findViewById<EditText>(R.id.LastNameTextField).setText(passenger.paxName!!.surName)
            itemView.findViewById<EditText>(R.id.LastNameTextField).watch(object :
                TextWatcher {
                override fun afterTextChanged(s: Editable) {
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                // Same rule as the name field: rejected text is reported, and accepted text is
                // stored as surName.
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    //check str special character...
                    if(validateNonSpecialCharacter(s.toString()))
                        passengerInfoDelegate!!.specialCharIsIncluded()
                    else {
                        passenger.paxName!!.surName = s.toString()
                        passengerInfoDelegate!!.validateButton()
                    }
                }

            })
            itemView.findViewById<EditText>(R.id.IdNumTextField).setText(passenger.paxDocument!!.docId)
            itemView.findViewById<EditText>(R.id.IdNumTextField).watch(object :
                TextWatcher {
                override fun afterTextChanged(s: Editable) {
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                // The document number also goes through the letters, digits and space filter, so a
                // value with a dash is reported instead of stored.
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    //check str special character...
                    if(validateNonSpecialCharacter(s.toString()))
                        passengerInfoDelegate!!.specialCharIsIncluded()
                    else {
                        passenger.paxDocument!!.docId = s.toString()
                        passengerInfoDelegate!!.validateButton()
                    }}

            })
            itemView.findViewById<AutoCompleteTextView>(R.id.IdTextField).setText(docName)
            // Writes the resolved code back, so a passenger with an empty docType ends up holding
            // "NI" even if the picker is never opened.
            passenger.paxDocument!!.docType=docID
            // The field only opens the delegate's picker. The field and the passenger are passed
            // so the delegate can change both.
            itemView.findViewById<AutoCompleteTextView>(R.id.IdTextField).setOnClickListener {
                passengerInfoDelegate!!.showDocumentTypePicker(itemView.findViewById<AutoCompleteTextView>(R.id.IdTextField),passenger)
            }
            itemView.findViewById<AutoCompleteTextView>(R.id.NationalityTextField).setText(counName)
            // As with docType, an empty country is replaced in the passenger by "PE".
            passenger.paxAddress!!.country=counID
            itemView.findViewById<AutoCompleteTextView>(R.id.NationalityTextField).setOnClickListener {
                passengerInfoDelegate!!.showNationalityPicker(itemView.findViewById<AutoCompleteTextView>(R.id.NationalityTextField),passenger)
            }

            //optional texts
            if(passenger.paxRph==1){
                // view2's height is changed only in this branch.
                val cView = itemView.findViewById<View>(R.id.view2)
                val layoutParams = cView.layoutParams
                layoutParams.height = height
                cView.layoutParams = layoutParams
                itemView.findViewById<TextView>(R.id.passengerPhoneLabel).visibility= View.VISIBLE
                itemView.findViewById<EditText>(R.id.PhoneTextField).visibility=View.VISIBLE
                itemView.findViewById<EditText>(R.id.PhoneTextField).setText(passenger.paxPhone!!.number)
                // Stores the resolved area code, so passenger one without one gets the "PE" ddi.
                passenger.paxPhone!!.areaCode = phoneCode
                itemView.findViewById<EditText>(R.id.PhoneTextField).watch(object :
                    TextWatcher {
                    override fun afterTextChanged(s: Editable) {
                    }

                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                    }

                    // Phone and mail skip the special-character check and store any text.
                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                        passenger.paxPhone!!.number = s.toString()
                        passengerInfoDelegate!!.validateButton()
                    }

                })
                itemView.findViewById<TextView>(R.id.passengerMailLabel).visibility= View.VISIBLE
                itemView.findViewById<EditText>(R.id.MailTextField).visibility=View.VISIBLE
                itemView.findViewById<EditText>(R.id.MailTextField).setText(passenger.paxMail)
                itemView.findViewById<EditText>(R.id.MailTextField).watch(object :
                    TextWatcher {
                    override fun afterTextChanged(s: Editable) {
                    }

                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                        passenger.paxMail = s.toString()
                        passengerInfoDelegate!!.validateButton()
                    }

                })
                itemView.findViewById<TextView>(R.id.passengerRucLabel).visibility= View.VISIBLE
                itemView.findViewById<EditText>(R.id.RucTextField).visibility=View.VISIBLE
                itemView.findViewById<EditText>(R.id.RucTextField).setText(this.ruc)
                itemView.findViewById<EditText>(R.id.RucTextField).watch(object :
                    TextWatcher {
                    override fun afterTextChanged(s: Editable) {
                    }

                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                    }

                    // The RUC text goes to the delegate rather than into the passenger.
                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                        passengerInfoDelegate!!.updateRuc(s.toString())
                    }
                })

            } else {
                // A row first bound to passenger one hides its contact fields for the others.
                for (id in intArrayOf(R.id.passengerPhoneLabel, R.id.PhoneTextField, R.id.passengerMailLabel,
                        R.id.MailTextField, R.id.passengerRucLabel, R.id.RucTextField)) {
                    itemView.findViewById<View>(id).visibility = View.GONE
                }
            }
        }
        // true when str holds any character outside letters, digits and space
        fun validateNonSpecialCharacter(str : String) : Boolean{
            // Only unaccented ASCII letters, digits and space pass the filter, so accented letters
            // count as special.
            val allowedCharacters = "abcdefghijklmnopqrstuvwxyz ABCDEFGHIJKLKMNOPQRSTUVWXYZ1234567890"
            // Keeps only allowed characters, so any difference in length means something was
            // dropped. For "José", strMod is "Jos", length 3 against 4, so the result is true.
            val strMod = str.filterTo(StringBuilder()) { i -> i in allowedCharacters }.toString()
            return (strMod.length != str.length)
        }
    }
}
