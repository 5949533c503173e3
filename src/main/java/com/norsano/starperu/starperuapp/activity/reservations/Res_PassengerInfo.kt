/*
 * Collects the details of every passenger in a quoted flight booking and builds the reservation
 * request from them. onCreate reads the itinerary, the quote, the quote request and an optional
 * promo from the Intent extras. It then fills the flight summary, builds the SolicitudReserva with
 * its flights and one blank Passenger per quoted seat, and hands those same Passenger objects to
 * the list adapter. The adapter calls back through the PassengerInfoInterface methods (pickers,
 * updateRuc, validateButton), which change those shared objects in place. The Continue button is
 * enabled once every passenger has a name, document and country, and at least one has email and
 * phone.
 */
package com.norsano.starperu.starperuapp.activity.reservations

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.norsano.starperu.starperuapp.R
import com.norsano.starperu.starperuapp.activity.home.MainActivity
import com.norsano.starperu.starperuapp.activity.interfaces.PassengerInfoInterface
import com.norsano.starperu.starperuapp.activity.reservations.views.PassengerInfoCellAdapter
import com.norsano.starperu.starperuapp.models.TipoVueloKIU
import com.norsano.starperu.starperuapp.models.kiu.Cotizacion.Cotizacion
import com.norsano.starperu.starperuapp.models.kiu.Itinerario.Itinerario
import com.norsano.starperu.starperuapp.models.kiu.KIU_Req_GetQuote
import com.norsano.starperu.starperuapp.models.kiu.Reserva
import com.norsano.starperu.starperuapp.models.kiu.SolicitudReserva.Flights
import com.norsano.starperu.starperuapp.models.kiu.SolicitudReserva.Passenger
import com.norsano.starperu.starperuapp.models.kiu.SolicitudReserva.PaxAddress
import com.norsano.starperu.starperuapp.models.kiu.SolicitudReserva.PaxDocument
import com.norsano.starperu.starperuapp.models.kiu.SolicitudReserva.PaxName
import com.norsano.starperu.starperuapp.models.kiu.SolicitudReserva.PaxPhone
import com.norsano.starperu.starperuapp.models.kiu.SolicitudReserva.SolicitudReserva
import com.norsano.starperu.starperuapp.models.promocode.DataPromo
import com.norsano.starperu.starperuapp.utilities.CountriesInfo
import com.norsano.starperu.starperuapp.utilities.countryData

class Res_PassengerInfo : AppCompatActivity(), PassengerInfoInterface {
    lateinit var itinerario: Itinerario
    /**
     * Each pair is a document code and its label. The picker shows the labels and stores the code
     * at the same index, so both sides depend on this array's order.
     */
    var docTypes = arrayOf(
        Pair("NI", "Documento Nacional de Identidad (Perú)"),
        Pair("PP", "Pasaporte"), Pair("ID", "Carnet de extranjería")
    )
    /**
     * The nationality picker reads entries by position, so its list labels and the stored country
     * data come from the same index.
     */
    var countries: Array<countryData> = CountriesInfo().info
    lateinit var solicitudReserva: SolicitudReserva
    var reserva : Reserva?=null

    lateinit var cotizacion: Cotizacion
    lateinit var getQuotesReq: KIU_Req_GetQuote

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * promoInfo is only assigned when this flag is true; reading promoInfo while the flag is false
     * throws UninitializedPropertyAccessException.
     */
    var hasPromoCode: Boolean = false
    lateinit var promoInfo: DataPromo
                                                            
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_res__passenger_info)

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        firebaseAnalytics.setCurrentScreen(this, "Info Pasajeros", "Res_PassengerInfoVC")

        // Both JSON extras are decoded with Gson into the model classes; setView and setModels
        // read these fields, so they must be set here first.
        itinerario =  Gson().fromJson(intent.getStringExtra("itinerario"), Itinerario::class.java)
        cotizacion = Gson().fromJson(intent.getStringExtra("cotizacion"), Cotizacion::class.java)
        // The cast with `as` has no null fallback, so the activity needs this extra to be present.
        getQuotesReq = intent.getSerializableExtra("getQuotesReq") as KIU_Req_GetQuote
        val promoJSON = intent.getStringExtra("promoCode")
        // A null and an empty string are treated the same, as no promo code.
        if (!promoJSON.isNullOrEmpty()){
            hasPromoCode = true
            promoInfo =  Gson().fromJson(promoJSON, DataPromo::class.java)
        }
        // In a one-way trip the return section is hidden. INVISIBLE keeps the views' space in the
        // layout, unlike GONE.
        if(getQuotesReq.ft == TipoVueloKIU.OneWay){
            findViewById<View>(R.id.ArrivalDataView).visibility = View.INVISIBLE

            val textView: TextView = findViewById(R.id.retornoview)
            textView.visibility = View.INVISIBLE

            findViewById<TextView>(R.id.ArrivalFlightOriginLabel).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.imageView4).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.ArrivalFlightDestinationLabel).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.ArrivalFlightDateLabel).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.ArrivalFlightCodeLabel).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.ArrivalFlightArrivalHourLabel).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.ArrivalFlightDepartureHourLabel).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.ArrivalFlightStopsLabel).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.ArrivalFlightDurationLabel).visibility = View.INVISIBLE
        }

        // Builds an android.resource URI pointing at the raw video resource inside this app's
        // package.
        val path = "android.resource://" + packageName + "/" + R.raw.mariobros
        findViewById<VideoView>(R.id.LoadingVideo).setVideoURI(Uri.parse(path))
        // Restart the loading video whenever it ends so it plays in a loop
        findViewById<VideoView>(R.id.LoadingVideo).setOnCompletionListener { findViewById<VideoView>(
            R.id.LoadingVideo
        ).start() }

        // The order matters. setView and setModels use the fields decoded above, and setTable
        // reads solicitudReserva, which setModels initialises; calling setTable earlier would
        // throw UninitializedPropertyAccessException.
        setView()
        setModels()
        setTable()
        setDelegates()
        getCountries()
    }

    fun getCountries(){
            // CountriesLoader runs on a new Thread and not on the UI thread.
            var getCountriesRunnable = CountriesLoader(this)
            var myThread = Thread(getCountriesRunnable)
            myThread.start()
    }

    /**
     * Wires the two buttons. Home uses FLAG_ACTIVITY_CLEAR_TOP, so if MainActivity is already in
     * the task, the activities above it, including this one, are closed.
     */
    fun setDelegates(){
        findViewById<MaterialButton>(R.id.returnHomeBtn).setOnClickListener {
            val intent = Intent(this, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }

        // Sends the reservation; an accepted one opens ResPayment (VigiaResponseListener).
        findViewById<Button>(R.id.ContinueButton).setOnClickListener(PassengerInfoClickListener(this))
    }

    /**
     * Stays null until setTable creates it.
     */
    var adapter : PassengerInfoCellAdapter? = null
    fun setTable(){

        // setModels always assigns pax, so the later `!!` on pax holds after onCreate's call
        // order.
        val cantidadPasajeros: Int? = solicitudReserva.pax?.size
        Log.e("canti pasajeros", cantidadPasajeros.toString())
        // The dimension is already in pixels; toInt() truncates it before it goes to the adapter.
        val completePaxHeight = resources.getDimension(R.dimen.pax_complete)
        val recyclerView  = findViewById<RecyclerView>(R.id.TableView)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The adapter gets the same Passenger array as solicitudReserva. Edits made in the cells
        // therefore land directly in the request that validateButton checks.
        adapter = PassengerInfoCellAdapter(solicitudReserva.pax!!, docTypes, countries, this, completePaxHeight.toInt())
        recyclerView.adapter = adapter

    }
    /**
     * Builds the request model. Any trip type other than OneWay gets two legs, the second with
     * origin and destination swapped. For example, o = A and d = B gives A→B and then B→A. The
     * operator comes from the itinerary flight whose code matches the requested number; `first`
     * throws NoSuchElementException if none matches.
     */
    fun setModels(){
        solicitudReserva = SolicitudReserva()

        if(getQuotesReq.ft == TipoVueloKIU.OneWay)
        {
            var firstFlight = Flights()
            firstFlight.arrivalDateTime = getQuotesReq.firstFlightArrivalDT
            firstFlight.departureDateTime = getQuotesReq.firstFlightDepartureDT
            firstFlight.destinationIata = getQuotesReq.d
            firstFlight.flightClass = getQuotesReq.firstFlightClass
            firstFlight.flightNumber = getQuotesReq.firstFlightNumber
            firstFlight.operatedBy = itinerario.vuelosIda.first { it.codigoVuelo == getQuotesReq.firstFlightNumber }.operador
            firstFlight.originIata = getQuotesReq.o

            solicitudReserva.flights = arrayOf(firstFlight)
        }
        else{
            var firstFlight = Flights()
            firstFlight.arrivalDateTime = getQuotesReq.firstFlightArrivalDT
            firstFlight.departureDateTime = getQuotesReq.firstFlightDepartureDT
            firstFlight.destinationIata = getQuotesReq.d
            firstFlight.flightClass = getQuotesReq.firstFlightClass
            firstFlight.flightNumber = getQuotesReq.firstFlightNumber
            firstFlight.operatedBy = itinerario.vuelosIda.first { it.codigoVuelo == getQuotesReq.firstFlightNumber }.operador
            firstFlight.originIata = getQuotesReq.o
            var secondFlight = Flights()

            secondFlight.arrivalDateTime = getQuotesReq.secondFlightArrivalDT
            secondFlight.departureDateTime = getQuotesReq.secondFlightDepartureDT
            secondFlight.destinationIata = getQuotesReq.o
            secondFlight.flightClass = getQuotesReq.secondFlightClass
            secondFlight.flightNumber = getQuotesReq.secondFlightNumber
            secondFlight.operatedBy = itinerario.vuelosRetorno.first { it.codigoVuelo == getQuotesReq.secondFlightNumber }.operador
            secondFlight.originIata = getQuotesReq.d

            solicitudReserva.flights = arrayOf(firstFlight, secondFlight)
        }

        // Expands the quote's per-type counts into single passengers numbered from 1. For example,
        // detalle [adult×2, child×1] yields paxRph 1 and 2 as adults and 3 as a child; a count of
        // 0 adds none. Each `+=` copies the array into a new one.
        var pax = arrayOf<Passenger>()
        var current = 1
        for(paxKIU in cotizacion.detalle){
            for(x in 0 until paxKIU.cantidad){
                var newPax = Passenger()
                newPax.paxType = paxKIU.tipoPasajero
                newPax.paxRph = current
                // The sub-objects start empty rather than null, because the pickers and
                // validateButton dereference them with `!!`.
                newPax.paxDocument = PaxDocument()
                newPax.paxAddress = PaxAddress()
                newPax.paxBirthDate = ""
                newPax.paxName = PaxName()
                newPax.paxPhone = PaxPhone()

                pax += newPax
                current++
            }
        }

        solicitudReserva.pax = pax
    }

    /**
     * Fills the summary labels. Each flight field is looked up again with `first` by flight
     * number, which throws if the itinerary lacks that number. The total price goes through the
     * USD format string.
     */
    fun setView(){
        findViewById<Button>(R.id.ContinueButton).setText(getText(R.string.TituloBotonContinuar))
        findViewById<TextView>(R.id.TotalPriceLabel).text = java.lang.String.format(
            getText(
                R.string.double_formated_usd).toString(), cotizacion.tarifaTotal)

        findViewById<TextView>(R.id.DepartureFlightOriginLabel).text = this.getQuotesReq.o
        findViewById<TextView>(R.id.DepartureFlightDestinationLabel).text = getQuotesReq.d
        findViewById<TextView>(R.id.DepartureFlightDateLabel).text = this.itinerario.vuelosIda.first {
            it.codigoVuelo == getQuotesReq.firstFlightNumber
        }.fecha_Salida
        findViewById<TextView>(R.id.DepartureFlightCodeLabel).text = this.getQuotesReq.firstFlightNumber
        findViewById<TextView>(R.id.DepartureFlightDepartureHourLabel).text = this.itinerario.vuelosIda.first {
            it.codigoVuelo == getQuotesReq.firstFlightNumber
        }.hora_Salida
        findViewById<TextView>(R.id.DepartureFlightArrivalHourLabel).text = this.itinerario.vuelosIda.first {
            it.codigoVuelo == getQuotesReq.firstFlightNumber
        }.hora_Llegada

        // Stop count picks the text. 0 shows the direct label, 1 uses the singular format, and
        // anything else uses the plural format with the count. For example, 2 fills Escalas with
        // 2.
        if( this.itinerario.vuelosIda.first { it.codigoVuelo == getQuotesReq.firstFlightNumber }.cantidadEscalas == 0)
            findViewById<TextView>(R.id.DepartureFlightStopsLabel).text = getText(R.string.Directo)
        else if( this.itinerario.vuelosIda.first { it.codigoVuelo == getQuotesReq.firstFlightNumber }.cantidadEscalas == 1)
            findViewById<TextView>(R.id.DepartureFlightStopsLabel).text = java.lang.String.format(
                getText(R.string.Escala).toString(),
                this.itinerario.vuelosIda.first { it.codigoVuelo == getQuotesReq.firstFlightNumber }.cantidadEscalas
            )
        else findViewById<TextView>(R.id.DepartureFlightStopsLabel).text =  java.lang.String.format(
            getText(R.string.Escalas).toString(),
            this.itinerario.vuelosIda.first { it.codigoVuelo == getQuotesReq.firstFlightNumber }.cantidadEscalas
        )


        findViewById<TextView>(R.id.DepartureFlightDurationLabel).text = this.itinerario.vuelosIda.first {
            it.codigoVuelo == getQuotesReq.firstFlightNumber
        }.duracionVuelo

        // Only an explicit Roundtrip fills the return labels, using the same lookup and stop rules
        // against vuelosRetorno and the second flight number.
        if(getQuotesReq.ft == TipoVueloKIU.Roundtrip) {
            findViewById<TextView>(R.id.ArrivalFlightOriginLabel).text = getQuotesReq.d
            findViewById<TextView>(R.id.ArrivalFlightDestinationLabel).text = getQuotesReq.o

            findViewById<TextView>(R.id.ArrivalFlightDateLabel).text =
                this.itinerario.vuelosRetorno.first {
                    it.codigoVuelo == getQuotesReq.secondFlightNumber
                }.fecha_Salida
            findViewById<TextView>(R.id.ArrivalFlightCodeLabel).text = this.getQuotesReq.secondFlightNumber
            findViewById<TextView>(R.id.ArrivalFlightDepartureHourLabel).text = this.itinerario.vuelosRetorno.first {
                it.codigoVuelo == getQuotesReq.secondFlightNumber
            }.hora_Salida
            findViewById<TextView>(R.id.ArrivalFlightArrivalHourLabel).text = this.itinerario.vuelosRetorno.first {
                it.codigoVuelo == getQuotesReq.secondFlightNumber
            }.hora_Llegada

            if( this.itinerario.vuelosRetorno.first { it.codigoVuelo == getQuotesReq.secondFlightNumber }.cantidadEscalas == 0)
                findViewById<TextView>(R.id.ArrivalFlightStopsLabel).text = getText(R.string.Directo)
            else if( this.itinerario.vuelosRetorno.first { it.codigoVuelo == getQuotesReq.secondFlightNumber }.cantidadEscalas == 1)
                findViewById<TextView>(R.id.ArrivalFlightStopsLabel).text = java.lang.String.format(
                    getText(R.string.Escala).toString(),
                    this.itinerario.vuelosRetorno.first { it.codigoVuelo == getQuotesReq.secondFlightNumber }.cantidadEscalas
                )
            else findViewById<TextView>(R.id.ArrivalFlightStopsLabel).text =  java.lang.String.format(
                getText(R.string.Escalas).toString(),
                this.itinerario.vuelosRetorno.first { it.codigoVuelo == getQuotesReq.secondFlightNumber }.cantidadEscalas
            )

            findViewById<TextView>(R.id.ArrivalFlightDurationLabel).text = this.itinerario.vuelosRetorno.first {
                it.codigoVuelo == getQuotesReq.secondFlightNumber
            }.duracionVuelo
        }



    }

    /**
     * Called through the interface; the value is stored straight on the request being built.
     */
    override fun updateRuc(ruc: String) {
        solicitudReserva.ruc = ruc
    }

    /**
     * Shows the document labels as a list. Choosing index i writes the label into the field and
     * the code into the passenger; for example, index 1 shows "Pasaporte" and stores "PP". It then
     * re-checks the form.
     */
    override fun showDocumentTypePicker(textField: AutoCompleteTextView, passenger: Passenger) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        val docs = Array<CharSequence>(docTypes.size) { index ->
            docTypes[index].second
        }

        builder.setItems(docs) { _, indice ->
            textField.setText(docs[indice])
            passenger.paxDocument!!.docType = docTypes[indice].first
            validateButton()
        }
        builder.show()
    }

    /**
     * Each entry is shown as name plus dialing code. The chosen index sets both the passenger's
     * country code and the phone area code from the same entry, then re-checks the form.
     */
    override fun showNationalityPicker(textField: AutoCompleteTextView, passenger: Passenger) {
        val countriesStrings = Array<CharSequence>(countries.size) { index ->
            countries[index].nombre_pais + " (" + countries[index].ddi + ")"
        }

        val builder: AlertDialog.Builder = AlertDialog.Builder(this)

        builder.setItems(countriesStrings) { _, indice ->
            textField.setText(countriesStrings[indice])
            passenger.paxAddress!!.country = countries[indice].codigo_pais
            passenger.paxPhone!!.areaCode = countries[indice].ddi
            validateButton()
        }

        builder.show()
    }

    /**
     * A passenger counts as incomplete if country, document id, document type, surname or given
     * name is empty. Contact needs one passenger with email, area code and number all set. For
     * example, two complete passengers where only the second has email and phone enables the
     * button. An empty or null pax list finds no contact, so it does nothing.
     */
    override fun validateButton() {
        val incompletePassenger = solicitudReserva.pax?.firstOrNull{ it.paxAddress!!.country.isEmpty()
                || it.paxDocument!!.docId.isEmpty() || it.paxDocument!!.docType.isEmpty() || it.paxName!!.surName.isEmpty()
                || it.paxName!!.givenName.isEmpty() }

        val contactPassenger = solicitudReserva.pax?.firstOrNull{ it.paxMail.isNotEmpty()
                && it.paxPhone!!.areaCode.isNotEmpty() && it.paxPhone!!.number.isNotEmpty() }

        if (incompletePassenger==null && contactPassenger!=null){
            val continueBtn = findViewById<Button>(R.id.ContinueButton)
            continueBtn.setBackgroundResource(R.drawable.rounded_validblue_view)
            continueBtn.setEnabled(true)
        }
    }

    /**
     * runOnUiThread lets this be called from any thread, since the dialog must be built and shown
     * on the main thread.
     */
    override fun specialCharIsIncluded() {
        runOnUiThread {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Error")
            builder.setMessage("Se han incluído caractéres no permitidos en los datos del pasajero")
            builder.setPositiveButton("OK", SpecialCharDialogClickListener)
            builder.create().show()
        }
    }


}
