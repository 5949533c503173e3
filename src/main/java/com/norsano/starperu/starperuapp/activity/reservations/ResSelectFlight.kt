/*
 * Shows the outbound-flight choice for a search and, for one-way trips, starts the quote request
 * on a background thread. onCreate reads the itinerary JSON, the serialized availability request
 * and an optional promo JSON from the launching Intent. It then fills the header, copies route and
 * passenger counts into getQuotesReq, wires the buttons and builds the flight list plus the three
 * date cells. The flight adapter calls back into setSelectedFlightData, which writes the chosen
 * flight into the shared getQuotesReq and enables Continue. Continue either calls getQuotes for a
 * one-way trip or forwards everything to ResSelectReturnFlight for a round trip.
 */
package com.norsano.starperu.starperuapp.activity.reservations

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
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
import com.norsano.starperu.starperuapp.activity.interfaces.SelectFlightsInterface
import com.norsano.starperu.starperuapp.activity.reservations.views.SelectFlightCellAdapter
import com.norsano.starperu.starperuapp.models.TipoVueloKIU
import com.norsano.starperu.starperuapp.models.kiu.Cotizacion.Cotizacion
import com.norsano.starperu.starperuapp.models.kiu.Itinerario.Itinerario
import com.norsano.starperu.starperuapp.models.kiu.KIU_Req_GetAvailableFlights
import com.norsano.starperu.starperuapp.models.kiu.KIU_Req_GetQuote
import com.norsano.starperu.starperuapp.models.promocode.DataPromo
import com.norsano.starperu.starperuapp.utilities.Comun

/**
 * Passed as `this` to the list adapter and to the runnables, which share this activity's state
 * through the SelectFlightsInterface members.
 */
class ResSelectFlight : AppCompatActivity(), SelectFlightsInterface {
    lateinit var comun: Comun
    lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Set only when the Intent carries a non-empty "promoCode" string; each read of promoInfo in
     * this class is guarded by this flag, because promoInfo stays uninitialized otherwise.
     */
    var hasPromoCode: Boolean = false
    lateinit var promoInfo: DataPromo //Info de la promo o descuento

    lateinit var itinerario: Itinerario
    lateinit var cotizacion: Cotizacion
    var departureFlightsAvailable = false
    var returnFlightsAvailable = false
    var quotesAvailable = false

    /**
     * Filled in two stages: route and passenger counts at startup, then the first-flight fields
     * each time the user picks a fare.
     */
    override var getQuotesReq = KIU_Req_GetQuote()

    override var currentFlightBeingSet: Int = 1

    override var dataIsValid = false
    /**
     * Holds the familia value from the latest selection made in setSelectedFlightData.
     */
    var familiaSeleccionada = 0

    lateinit var availableflightsReq: KIU_Req_GetAvailableFlights

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_res_select_flight)

        //region Firebase
        // Obtain the FirebaseAnalytics instance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        //Le decimos a Firebase que esta en la pantalla de Seleccion de vuelo de ida
        firebaseAnalytics.setCurrentScreen(this, "Seleccionar vuelo ida", "Res_SelectFlightVC")
        //endregion

        comun = Comun()

        // Both extras are required: a missing "availableflightsReq" makes the cast fail and stops
        // the activity during creation.
        val jsonItinerario = intent.getStringExtra("itinerario")
        itinerario = Gson().fromJson(jsonItinerario, Itinerario::class.java)

        availableflightsReq = intent.getSerializableExtra("availableflightsReq") as KIU_Req_GetAvailableFlights

        val jsonObjPromoInfo = intent.getStringExtra("promoCode")

        // A null or empty promo string leaves hasPromoCode false, so setTable passes empty
        // discount values and the date cells skip the promo request.
        if (!jsonObjPromoInfo.isNullOrEmpty()) {
            hasPromoCode = true
            promoInfo = Gson().fromJson(jsonObjPromoInfo, DataPromo::class.java)
        }

        // Order matters: availableflightsReq and itinerario must already be assigned, and setVista
        // calls setTable, which needs hasPromoCode and promoInfo set.
        setView()
        setModels()
        setDelegates()
        setVista()
    }

    /**
     * Reads itinerario.dates[0], [1] and [2] without checking the size, so the itinerary must hold
     * at least three dates or this throws.
     */
    fun setVista(){

        val labelFecha = findViewById<TextView>(R.id.DateLabel)
        labelFecha.text = availableflightsReq.dtdf1

        getQuotesReq.o = availableflightsReq.o
        getQuotesReq.d = availableflightsReq.d
        getQuotesReq.ft = availableflightsReq.ft
        getQuotesReq.adt = availableflightsReq.adt
        getQuotesReq.cnn = availableflightsReq.cnn
        getQuotesReq.inf = availableflightsReq.inf

        // Builds the flight list before the price label is reset, so a fresh screen shows "$0.00"
        // until a flight is picked.
        setTable()

        val labelPrecio = findViewById<TextView>(R.id.FirstFlightSelectedPriceLabel)
        labelPrecio.text = "$0.00"



        // Each price is rounded to two decimals and suffixed with USD, so a bestPrice of 89.5
        // shows as "89.50 USD".
        val priceAnt = "%.2f".format(itinerario.dates[0].bestPrice)
        var txtPrecioAnt = findViewById<TextView>(R.id.txtPrecioFechaAnt)
        txtPrecioAnt.text = "$priceAnt USD"

        val priceAct = "%.2f".format(itinerario.dates[1].bestPrice)
        var txtPrecioAct = findViewById<TextView>(R.id.txtPrecioFechaAct)
        txtPrecioAct.text = "$priceAct USD"

        val priceSig = "%.2f".format(itinerario.dates[2].bestPrice)
        var txtPrecioPost = findViewById<TextView>(R.id.txtPrecioFechaPost)
        txtPrecioPost.text = "$priceSig USD"


        var txtFechaAnt = findViewById<TextView>(R.id.txtFechaAnt)
        txtFechaAnt.text = comun.convertirFechaTexto(itinerario.dates[0].date)


        var txtFechaAct = findViewById<TextView>(R.id.txtFechaAct)
        txtFechaAct.text = comun.convertirFechaTexto(itinerario.dates[1].date)


        var txtFechaSig = findViewById<TextView>(R.id.txtFechaPost)
        txtFechaSig.text = comun.convertirFechaTexto(itinerario.dates[2].date)

        // The earlier-date cell is always clickable; the later-date cell below depends on the trip
        // type.
        val llButtonAnt = findViewById<LinearLayout>(R.id.layoutFechaAnt)
        llButtonAnt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                layoutAnt()
            }
        })

        // One-way trips always enable the later-date cell, showing its price and hiding the image.
        if (availableflightsReq.ft == TipoVueloKIU.OneWay) {
            val imgFechaPost = findViewById<ImageView>(R.id.imgFechaPost)
            imgFechaPost.visibility = View.GONE

            val txtPrPost = findViewById<TextView>(R.id.txtPrecioFechaPost)
            txtPrPost.visibility = View.VISIBLE

            val llFechaPost = findViewById<LinearLayout>(R.id.layoutFechaPost)
            llFechaPost.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    layoutPost()
                }
            })
        }
        else
        {
            //recuperamos la fecha posterior del itinerario
            val fechaRetorno = itinerario.dates[2].date
            //recuperamos la fecha de regreso calculada y comparamos si los días coinciden, y se habilita el botón
            if (comun.compararFechas(fechaRetorno, availableflightsReq.dtdf2)) {

                val llFechaPostC = findViewById<LinearLayout>(R.id.layoutFechaPost)
                llFechaPostC.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        layoutPost()
                    }
                })

                val imgFechaPostC = findViewById<ImageView>(R.id.imgFechaPost)
                imgFechaPostC.visibility = View.GONE

                val txtPrPostC = findViewById<TextView>(R.id.txtPrecioFechaPost)
                txtPrPostC.visibility = View.VISIBLE

                llFechaPostC.setBackgroundResource(R.drawable.item_selector)

            } else {

                //quitar opcion de selecitonar y mostrar X en ib
                val imgFechaPostF = findViewById<ImageView>(R.id.imgFechaPost)
                imgFechaPostF.visibility = View.VISIBLE

                val txtPrPostF = findViewById<TextView>(R.id.txtPrecioFechaPost)
                txtPrPostF.visibility = View.GONE

                val llFechaPostF = findViewById<LinearLayout>(R.id.layoutFechaPost)
                llFechaPostF.setBackgroundResource(R.drawable.item_selector1)
            }

        }

    }

    /**
     * Requests flights for dates[0], the date shown in the earlier-date cell.
     */
    fun layoutAnt ( ){
        getPromoCode(itinerario.dates[0].date)
    }
    /**
     * Repeats the setVista check, so a round trip only requests dates[2] when compararFechas
     * accepts it against dtdf2.
     */
    fun layoutPost ( ){

        if (availableflightsReq.ft == TipoVueloKIU.OneWay) {
            getPromoCode(itinerario.dates[2].date)
        }
        else
        {
            //recuperamos la fecha posterior del itinerario
            val fechaRetorno = itinerario.dates[2].date
            //recuperamos la fecha de regreso calculada y comparamos si los días coinciden, y se habilita el botón
            if (comun.compararFechas(fechaRetorno, availableflightsReq.dtdf2)) {
                getPromoCode(itinerario.dates[2].date)
            }

        }

    }


    fun setDelegates() {
        //Back to Home
        val returnHomeBtn = findViewById<MaterialButton>(R.id.returnHomeBtn)

        // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity to the front and removes the
        // activities above it, including this one.
        returnHomeBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(this@ResSelectFlight, MainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }
        })

        //Condiciones
        val conditionsButton = findViewById<Button>(R.id.ConditionsButton)
        conditionsButton.setOnClickListener(TermsClickListener(this))

        //Continuar
        val continueButton = findViewById<Button>(R.id.ContinueButton)
        // The button becomes clickable through validate(), which setSelectedFlightData calls after
        // a fare is picked, so getQuotesReq already holds the first-flight fields here.
        continueButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (availableflightsReq.ft == TipoVueloKIU.OneWay) { //Solo ida
                    getQuotes()
                } else {//Ida y vuelta
                    // The round-trip bundle mirrors this activity's own inputs plus the partly
                    // filled getQuotesReq. The promo JSON is added only when present, so the next
                    // screen can use the same empty-or-missing check.
                    val vargs = Bundle()
                    vargs.putSerializable(
                        "availableflightsReq",
                        availableflightsReq
                    )
                    vargs.putString(
                        "itinerario", Gson().toJson(itinerario, Itinerario::class.java)
                    )
                    vargs.putSerializable(
                        "getQuotesReq",
                        getQuotesReq
                    )

                    if (hasPromoCode) {
                        vargs.putString(
                            "promoCode",
                            Gson().toJson(
                                promoInfo,
                                DataPromo::class.java
                            )
                        )
                    }
                    val intent = Intent(this@ResSelectFlight, ResSelectReturnFlight::class.java)
                    intent.putExtras(vargs)
                    startActivity(intent)
                }
            }
        })
    }

    /**
     * Runs QuotesRunnable on a new plain thread, so any UI work it does must go through
     * runOnUiThread, for example via primerPlanoAlert.
     */
    fun getQuotes() {
        val getQuotesRunnable = QuotesRunnable(this)
        val thread = Thread(getQuotesRunnable)
        thread.start()
    }

    /**
     * Assigned in setTable during onCreate, before the adapter can call setSelectedFlightData,
     * which dereferences it with !!.
     */
    var adapter: SelectFlightCellAdapter? = null

    fun setTable() {
        val tableView = findViewById<RecyclerView>(R.id.TableView)
        tableView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        // Empty strings are what the adapter receives when there is no promo.
        var descuento = ""
        var precioPromo = ""

        if (hasPromoCode) {
            descuento = promoInfo.clases
            precioPromo = promoInfo.monto
        }


        adapter = SelectFlightCellAdapter(
            itinerario.vuelosIda,
            itinerario.iatA_Origen,
            itinerario.iatA_Destino,
            this, descuento, precioPromo)

        tableView.adapter = adapter
    }

    /**
     * Copies the same six fields that setVista copies again later, so getQuotesReq carries the
     * route, trip type and passenger counts before any flight is selected.
     */
    fun setModels() {
        getQuotesReq.o = availableflightsReq.o
        getQuotesReq.d = availableflightsReq.d
        getQuotesReq.ft = availableflightsReq.ft
        getQuotesReq.adt = availableflightsReq.adt
        getQuotesReq.cnn = availableflightsReq.cnn
        getQuotesReq.inf = availableflightsReq.inf
    }

    fun setView() {
        val origenTextView = findViewById<TextView>(R.id.origenTextView)
        origenTextView.text = availableflightsReq.o

        val destinoTextView = findViewById<TextView>(R.id.destinoTextView)
        destinoTextView.text = availableflightsReq.d

        // Picks the plural string for two or more passengers and the singular one otherwise,
        // including a count of 0. The count fills the format in either case, so paxCount 3 goes
        // into the Pasajeros format.
        if (availableflightsReq.paxCount > 1) { //Plural
            val paxCountLabel =
                findViewById<TextView>(R.id.PaxCountLabel)
            paxCountLabel.text = String.format(getText(R.string.Pasajeros).toString() + "", availableflightsReq.paxCount)
        }
        else
        {
            val paxCountLabel = findViewById<TextView>(R.id.PaxCountLabel)
            paxCountLabel.text = String.format(getText(R.string.Pasajero).toString() + "", availableflightsReq.paxCount)
        }



        val fechaDefecto = findViewById<TextView>(R.id.DateLabel)
        fechaDefecto.text = availableflightsReq.dtdf1

        //Titulo del botón
        val continueButton = findViewById<Button>(R.id.ContinueButton)
        // One-way trips label the button with TituloBotonContinuar, because they finish here;
        // round trips use TituloBotonSiguiente, because a return flight is still to be chosen.
        continueButton.setText(getText(if ((availableflightsReq.ft == TipoVueloKIU.OneWay)) R.string.TituloBotonContinuar else R.string.TituloBotonSiguiente))
    }

    /**
     * Gives Continue its active background and enables it. Nothing here disables it again.
     */
    fun validate() {
        val continueButton = findViewById<Button>(R.id.ContinueButton)
        continueButton.setBackgroundResource(R.drawable.rounded_validblue_view)
        continueButton.setEnabled(true)
    }

    /**
     * Called by the adapter when a fare is tapped, with location being the row that changed.
     */
    override fun setSelectedFlightData(
        claseKIU: String, codigoVuelo: String, fechaSalida: String,
        fechaLlegada: String, precio: Double, precioBase: Double,
        hayDscto: Boolean, identificador: Int, rateName: String, rateId: Int, location: Int, familia: Int
    ) {

        // Compared before the overwrite below, so it tells whether the user switched to another
        // flight or picked another fare on the same one.
        val diferentVuelo = (codigoVuelo !=
                getQuotesReq.firstFlightNumber)

        // These fields are what QuotesRunnable or the return-flight screen will read for the
        // outbound leg.
        getQuotesReq.firstFlightClass = claseKIU
        getQuotesReq.firstFlightNumber = codigoVuelo
        getQuotesReq.firstFlightArrivalDT = fechaLlegada
        getQuotesReq.firstFlightDepartureDT = fechaSalida
        getQuotesReq._firstFlightPrice = precio
        getQuotesReq._firstFlightId = identificador
        getQuotesReq._firstFlightRateId = rateId
        getQuotesReq._firstFlightRateName = rateName
        getQuotesReq._firstFlightPriceBase = precioBase
        getQuotesReq._hayPromo = hayDscto

        familiaSeleccionada = familia

        val labelPrecioT = findViewById<TextView>(R.id.FirstFlightSelectedPriceLabel)
        labelPrecioT.text =
            String.format(getText(R.string.double_formated_usd).toString() + "", precio)

        // A new flight number redraws every row so the old selection clears. The same flight only
        // redraws the row at location.
        if (diferentVuelo) {
            adapter!!.notifyDataSetChanged()
        } else {
            adapter!!.notifyItemChanged(location)
        }

        // Logs the chosen class, flight, times and fare name as the SP_UsuarioSeleccionaVueloIda
        // event.
        val firebaseParams = Bundle()
        firebaseParams.putString("clase", claseKIU)
        firebaseParams.putString("vuelo", codigoVuelo)
        firebaseParams.putString("salida", fechaSalida)
        firebaseParams.putString("llegada", fechaLlegada)
        firebaseParams.putString("tarifa", rateName)
        firebaseAnalytics.logEvent("SP_UsuarioSeleccionaVueloIda", firebaseParams)

        dataIsValid = true
        validate()
    }

    /**
     * With a promo, PromoCodeRunnable runs on a new thread with the date. Without one, the loading
     * video starts and getFlights is called directly.
     */
    fun getPromoCode(fecha: String) {
        if (hasPromoCode) {
            val getPromoCodeRunnable = PromoCodeRunnable(this, fecha)
            val thread = Thread(getPromoCodeRunnable)
            thread.start()
        } else {
            // Called from a click listener on the main thread, runOnUiThread runs this block at
            // once, so the video is visible before the flight thread starts.
            runOnUiThread(object : Runnable {
                override fun run() {
                    val videoView = findViewById<VideoView>(R.id.LoadingVideo)
                    videoView.start() //Le damos play al video de carga
                    videoView.visibility = View.VISIBLE
                }
            })

            getFlights(fecha)
        }
    }

    /**
     * Each call starts a separate thread, so repeated taps on a date cell can run several
     * GetFlightsRunnable instances at the same time.
     */
    fun getFlights(fecha: String) {
        var getFlightsRunnable = GetFlightsRunnable(this, fecha)
        var thread = Thread(getFlightsRunnable)
        thread.start()
    }

    /**
     * Callable from any thread because all work is posted to the UI thread. It hides and stops the
     * loading video before showing a dialog built from the title and message resource ids.
     */
    fun primerPlanoAlert(titulo: Int, mensaje: Int) {
        runOnUiThread(object : Runnable {
            override fun run() {
                val videoView = findViewById<VideoView>(R.id.LoadingVideo)
                videoView.visibility = View.INVISIBLE
                videoView.stopPlayback()

                AlertDialog.Builder(this@ResSelectFlight)
                    .setTitle(titulo).setMessage(mensaje)
                    .show()
            }
        })
    }


    /**
     * Shows the given token in an editable field of the custom_layout view, inside a dialog titled
     * "TOKEN" with a single OK button handled by AlertDismissListener.
     */
    fun showAlertDialogButtonClicked(token: String) {

        // create an alert builder
        val builder = AlertDialog.Builder(this)
        builder.setTitle("TOKEN")

        // set the custom layout
        val customLayout: View = getLayoutInflater().inflate(R.layout.custom_layout, null)
        var editTextXD = customLayout.findViewById<EditText>(R.id.editTextXD)
        editTextXD.setText(token)

        builder.setView(customLayout)

        // add a button
        builder.setPositiveButton("OK", AlertDismissListener)

        // create and show the alert dialog
        val dialog = builder.create()
        dialog.show()
    }


}
