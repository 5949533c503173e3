/*
 * Shows the return-flight choice for a reservation. onCreate rebuilds the itinerary, the
 * availability search request and the quote request from Intent extras, then draws the header, the
 * fare list and a strip of three dates. Tapping a neighbouring date runs the promo checks in
 * getPromoCode when getQuotesReq._hayPromo is set, and then getFlights, whose Volley response
 * replaces itinerario and redraws every view on the UI thread. The list adapter gets this activity
 * as its listener, and setSelectedFlightData writes the chosen fare into getQuotesReq and enables
 * Continue. Continue posts a quote request and, when the total is above zero, forwards both
 * requests, the itinerary, the quote and any promo data to ResSelectedFlights.
 */
package com.norsano.starperu.starperuapp.activity.reservations

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.google.android.material.button.MaterialButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.norsano.starperu.starperuapp.R
import com.norsano.starperu.starperuapp.activity.home.MainActivity
import com.norsano.starperu.starperuapp.activity.interfaces.SelectFlightsInterface
import com.norsano.starperu.starperuapp.activity.reservations.views.SelectReturnFlightCellAdapter
import com.norsano.starperu.starperuapp.models.TipoVueloKIU
import com.norsano.starperu.starperuapp.models.kiu.Cotizacion.Cotizacion
import com.norsano.starperu.starperuapp.models.kiu.Itinerario.Itinerario
import com.norsano.starperu.starperuapp.models.kiu.KIU_Req_GetAvailableFlights
import com.norsano.starperu.starperuapp.models.kiu.KIU_Req_GetQuote
import com.norsano.starperu.starperuapp.models.promocode.DataPromo
import com.norsano.starperu.starperuapp.models.promocode.TerminosCond
import com.norsano.starperu.starperuapp.models.vigia.VigiaCloud
import com.norsano.starperu.starperuapp.utilities.Comun
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The activity is passed to SelectReturnFlightCellAdapter in setTable, and setSelectedFlightData
 * overrides the SelectFlightsInterface method that receives a chosen fare.
 */
class ResSelectReturnFlight : AppCompatActivity(), SelectFlightsInterface {

    /**
     * onCreate replaces this with the "getQuotesReq" extra, so its first-leg fields and prices
     * come from the previous screen; setSelectedFlightData fills only the second-leg fields.
     */
    override var getQuotesReq = KIU_Req_GetQuote()

    /**
     * Never changed in this class; it is only exposed through the interface.
     */
    override var currentFlightBeingSet: Int = 2

    /**
     * Starts false and becomes true only in setSelectedFlightData, once a return fare has been
     * stored.
     */
    override var dataIsValid: Boolean = false

    /**
     * A new adapter is built on each setTable call. setSelectedFlightData dereferences it with !!,
     * so setTable must run first, and onCreate makes sure it does.
     */
    var adapter: SelectReturnFlightCellAdapter? = null

    lateinit var comun: Comun

    /**
     * Family id of the chosen fare. It stays 0 until a fare is picked, and the Conditions button
     * does nothing while it is 0.
     */
    var familiaSeleccionada: Int = 0

    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Replaced by every successful getFlights response. setTable reads vuelosRetorno and the IATA
     * codes, setVista reads destinyDates[0] to [2], and Continue forwards it as JSON.
     */
    lateinit var itinerario: Itinerario
    /**
     * getFlights overwrites dtdf2 with the chosen return date, so later reads in setView's date
     * label and in analytics show that date.
     */
    lateinit var availableflightsReq: KIU_Req_GetAvailableFlights
    /**
     * Assigned only from a non-null quote response in the Continue handler, and read only when
     * quotesAvailable is true.
     */
    lateinit var cotizacion: Cotizacion
    /**
     * Set from tarifaTotal > 0 on each non-null quote. A null parse leaves the value from an
     * earlier attempt as it was.
     */
    var quotesAvailable: Boolean = false
    /**
     * Set only in the getFlights response from vuelosIda and the flight type.
     */
    var departureFlightsAvailable: Boolean = false
    /**
     * Set only in the getFlights response, and only a round trip can make it true.
     */
    var returnFlightsAvailable: Boolean = false
    /**
     * Set when the promoCode extra is non-empty. The promo gating elsewhere in this class reads
     * getQuotesReq._hayPromo, not this flag.
     */
    var hasPromoCode: Boolean = false
    /**
     * Set only when the "promoCode" extra is non-empty, so reading it before then throws. Every
     * read here is gated on getQuotesReq._hayPromo, so that flag may be true only when this
     * extra was given.
     */
    private lateinit var promoInfo: DataPromo

    /**
     * Order matters here: itinerario and both requests must be parsed before setView, setTable and
     * setDelegates read them, and setVista runs last to rebuild the table and fill the date strip.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_res_select_return_flight)

        // Logs this screen under a fixed name and class label for analytics.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        firebaseAnalytics.setCurrentScreen(this, "Seleccionar vuelo regreso", "Res_SelectReturnFlightVC")

        comun = Comun()

        // Get the Intent that started this activity and extract the string
        val message = intent.getStringExtra("itinerario")

        // setVista indexes destinyDates at 0, 1 and 2, so the parsed itinerary needs at least
        // three entries there.
        itinerario = Gson().fromJson(message, Itinerario::class.java)

        // Both extras must be present, because these unchecked casts fail on null.
        availableflightsReq = intent.getSerializableExtra("availableflightsReq") as KIU_Req_GetAvailableFlights
        getQuotesReq = intent.getSerializableExtra("getQuotesReq") as KIU_Req_GetQuote

        val promoCode = intent.getStringExtra("promoCode")
        // A null or empty extra leaves hasPromoCode false and promoInfo uninitialised.
        if (promoCode != null && promoCode.isNotEmpty()) {
            hasPromoCode = true
            promoInfo = Gson().fromJson(promoCode, DataPromo::class.java)
        }

        setView()
        setTable()
        setDelegates()

        setVista()
    }

    /**
     * Rebuilds the list, resets the return price to zero and fills the date strip from
     * destinyDates 0, 1 and 2. The third cell is always clickable. The first cell is wired, shows
     * its price and uses item_selector only when compararFechas(dtdf1, destinyDates[0].date)
     * holds; otherwise its image is shown, its price hidden and item_selector1 applied.
     */
    fun setVista() {

        setTable()

        val labelPrecioRetorno = findViewById<TextView>(R.id.SecondFlightSelectedPriceLabel)
        // Stays at $0.00 until setSelectedFlightData writes the chosen return price.
        labelPrecioRetorno.text = "$0.00"

        // String.format uses the default locale, so 123.456 shows as 123.46, or as 123,46 in a
        // locale that uses a decimal comma.
        val textprecio_f_a = String.format("%.2f", itinerario.destinyDates[0].bestPrice)
        val labelprecio_f_a = findViewById<TextView>(R.id.txtPrecioFechaAnt)
        labelprecio_f_a.text = "$textprecio_f_a USD"

        val textprecio_f_c = String.format("%.2f", itinerario.destinyDates[1].bestPrice)
        val labelprecio_f_c = findViewById<TextView>(R.id.txtPrecioFechaAct)
        labelprecio_f_c.text = "$textprecio_f_c USD"

        val textprecio_f_s = String.format("%.2f", itinerario.destinyDates[2].bestPrice)
        val labelprecio_f_s = findViewById<TextView>(R.id.txtPrecioFechaPost)
        labelprecio_f_s.text = "$textprecio_f_s USD"

        val labelfechaAnt = findViewById<TextView>(R.id.txtFechaAnt)

        labelfechaAnt.text = comun.convertirFechaTexto(itinerario.destinyDates[0].date)


        val labelfechaAct = findViewById<TextView>(R.id.txtFechaAct)

        labelfechaAct.text = comun.convertirFechaTexto(itinerario.destinyDates[1].date)


        val labelfechaPost = findViewById<TextView>(R.id.txtFechaPost)

        labelfechaPost.text = comun.convertirFechaTexto(itinerario.destinyDates[2].date)

        val layoutPost = findViewById<LinearLayout>(R.id.layoutFechaPost)

        // The later date is offered no matter what compararFechas returns.
        layoutPost.setOnClickListener {
            layoutPost()
        }

        // The else branch does not clear a listener set by an earlier call, which is why layoutAnt
        // repeats this check before searching.
        if (comun.compararFechas(availableflightsReq.dtdf1, itinerario.destinyDates[0].date)) {
            val layoutAnt = findViewById<LinearLayout>(R.id.layoutFechaAnt)

            layoutAnt.setOnClickListener {
                layoutAnt()
            }

            val imgFechaAnt = findViewById<ImageView>(R.id.imgFechaAnt)

            imgFechaAnt.visibility= View.GONE


            val labelmonto = findViewById<TextView>(R.id.txtPrecioFechaAnt)

            labelmonto.visibility= View.VISIBLE

            findViewById<LinearLayout>(R.id.layoutFechaAnt).setBackgroundResource(R.drawable.item_selector)
        } else {
            val imgFechaAnt = findViewById<ImageView>(R.id.imgFechaAnt)

            imgFechaAnt.visibility= View.VISIBLE


            val labelmonto = findViewById<TextView>(R.id.txtPrecioFechaAnt)

            labelmonto.visibility= View.GONE

            findViewById<LinearLayout>(R.id.layoutFechaAnt).setBackgroundResource(R.drawable.item_selector1)
        }

    }

    /**
     * Searches destinyDates[0] only while the same compararFechas condition used by setVista still
     * holds; otherwise the tap does nothing.
     */
    fun layoutAnt() {



        if (comun.compararFechas(availableflightsReq.dtdf1, itinerario.destinyDates[0].date)) {
            getPromoCode(itinerario.destinyDates[0].date)
        }

    }

    fun layoutPost() {

        // Searches on destinyDates[2] with no date condition.
        getPromoCode(itinerario.destinyDates[2].date)
    }

    // Checks the promo code against the new return date before searching flights
    fun getPromoCode(fecha: String) {

        // With a promo, every check runs on a background thread, and each failing branch ends in
        // primerPlanoAlert, which hides the loading video on the UI thread. Without a promo, the
        // video starts and the search begins directly.
        if (getQuotesReq._hayPromo) {

            Thread(Runnable {
                runOnUiThread {
                    findViewById<VideoView>(R.id.LoadingVideo).start()
                    findViewById<VideoView>(R.id.LoadingVideo).visibility = View.VISIBLE
                }

                // Today as yyyy-MM-dd in the default locale, passed to entreDosFechas with
                // fecha_inicio and fecha_fin in the "N" branch.
                val fechaActual = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

                // generado decides the path. "N" needs estado "Y" and today inside fecha_inicio to
                // fecha_fin. "U" needs usado "N" and estado "Y" instead. Any other value shows
                // AlertaPromoCodeMensaje5. Both paths then run the same date, route and
                // flight-type checks.
                if (promoInfo.generado == "N") {
                    if (promoInfo.estado == "Y") {
                        if (comun.entreDosFechas(
                                fechaActual,
                                promoInfo.fecha_inicio,
                                promoInfo.fecha_fin
                            )
                        ) {

                            // Both the outbound date dtdf1 and the new return date fecha must pass
                            // entreDosFechas against fecha_vuelo_ida and fecha_vuelo_retorno.
                            val estaValidoIda = comun.entreDosFechas(
                                availableflightsReq.dtdf1, promoInfo.fecha_vuelo_ida,
                                promoInfo.fecha_vuelo_retorno)
                            val estaValidoRetorno = comun.entreDosFechas(
                                fecha, promoInfo.fecha_vuelo_ida,
                                promoInfo.fecha_vuelo_retorno)

                            if (estaValidoIda && estaValidoRetorno) {
                                val ruta = promoInfo.ruta

                                // The route check is a substring test on origin plus destination.
                                // For example, o "AAA" and d "BBB" need "AAABBB" somewhere in
                                // ruta. A null ruta fails.
                                if (ruta != null && ruta.contains(availableflightsReq.o + availableflightsReq.d)){

                                    // tipo_vuelo must contain "O" for a one-way search, and "R"
                                    // for any other flight type.
                                    val tipoVuelo = if (availableflightsReq.ft === TipoVueloKIU.OneWay) "O" else "R"

                                    if (promoInfo.tipo_vuelo.contains(tipoVuelo)){

                                        // Only a promo that passes every check reaches the search,
                                        // and getFlights starts its own thread.
                                        getFlights(fecha)
                                    } else{
                                        primerPlanoAlert(R.string.vacio,R.string.AlertaPromoCodeMensaje2)
                                    }

                                } else{
                                    primerPlanoAlert(R.string.vacio,R.string.AlertaPromoCodeMensaje3)
                                }


                            } else{

                                primerPlanoAlert(R.string.vacio,R.string.AlertaPromoCodeMensaje4)
                            }
                        } else{

                            primerPlanoAlert(R.string.vacio,R.string.AlertaPromoCodeMensaje6)
                        }
                    } else {

                        primerPlanoAlert(R.string.vacio,R.string.AlertaPromoCodeMensaje5)
                    }
                } else if (promoInfo.generado == "U") {
                    if (promoInfo.usado == "N") {
                        if (promoInfo.estado == "Y") {
                            val estaValidoIda = comun.entreDosFechas(availableflightsReq.dtdf1, promoInfo.fecha_vuelo_ida, promoInfo.fecha_vuelo_retorno)
                            val estaValidoRetorno = comun.entreDosFechas(fecha, promoInfo.fecha_vuelo_ida,
                                promoInfo.fecha_vuelo_retorno)

                            if (estaValidoIda && estaValidoRetorno) {
                                val ruta = promoInfo.ruta

                                if (ruta != null && ruta.contains(availableflightsReq.o + availableflightsReq.d)){

                                    val tipoVuelo = if (availableflightsReq.ft === TipoVueloKIU.OneWay) "O" else "R"

                                    if (promoInfo.tipo_vuelo.contains(tipoVuelo)){

                                        getFlights(fecha)

                                    } else{
                                        primerPlanoAlert(R.string.vacio,R.string.AlertaPromoCodeMensaje2)
                                    }

                                } else{
                                    primerPlanoAlert(R.string.vacio,R.string.AlertaPromoCodeMensaje3)
                                }

                            } else{
                                primerPlanoAlert(R.string.vacio,R.string.AlertaPromoCodeMensaje4)
                            }
                        } else{
                            primerPlanoAlert(R.string.vacio,R.string.AlertaPromoCodeMensaje5)
                        }
                    } else{
                        primerPlanoAlert(R.string.vacio,R.string.AlertaPromoCodeMensaje5)
                    }
                } else{
                    primerPlanoAlert(R.string.vacio,R.string.AlertaPromoCodeMensaje5)
                }


            }).start()


        } else {
            runOnUiThread {
                findViewById<VideoView>(R.id.LoadingVideo).start()
                findViewById<VideoView>(R.id.LoadingVideo).visibility = View.VISIBLE
            }
            getFlights(fecha)
        }
    }

    /**
     * Runs on a new thread. It stores fecha as dtdf2, logs the search and posts to the URL built
     * by VigiaCloud.getAvailableFlights. On success, the parsed itinerary replaces itinerario, and
     * on the UI thread the loading video stops and all four view builders run again for the new
     * date. On error, primerPlanoAlert shows the incomplete-data alert.
     */
    fun getFlights(fecha: String) {


        Thread(Runnable {
            val queue = Volley.newRequestQueue(this)
            // This changes the shared request, so the new return date stays for setView's date
            // label and for later searches.
            availableflightsReq.dtdf2 = fecha

            Log.e("dtdf2",availableflightsReq.dtdf1.toString())

            //Firebase Pin
            val bundle = Bundle()
            bundle.putString("origin", this.availableflightsReq.o)
            bundle.putString("destination",this.availableflightsReq.d)
            bundle.putString("departureDate", this.availableflightsReq.dtdf1)
            bundle.putString("arrivalDate",this.availableflightsReq.dtdf2)
            bundle.putString("ft", this.availableflightsReq.ft.toString())
            bundle.putString("adt", this.availableflightsReq.adt.toString())
            bundle.putString("cnn", this.availableflightsReq.cnn.toString())
            bundle.putString("inf", this.availableflightsReq.inf.toString())
            // Logs the search with route, both dates, flight type and passenger counts, each as a
            // string.
            firebaseAnalytics.logEvent("SP_UsuarioBuscaVuelo", bundle)
            //Firebase Pin


            val url = "https://api.airline.example/" + VigiaCloud.getAvailableFlights(
                availableflightsReq.o,
                availableflightsReq.d,
                availableflightsReq.dtdf1,
                availableflightsReq.dtdf2,
                if (availableflightsReq.ft === TipoVueloKIU.OneWay) 0 else 1,
                availableflightsReq.adt,
                availableflightsReq.cnn,
                availableflightsReq.inf
            )

            // The URL above sends the flight type as 0 for one-way and 1 for any other type,
            // followed by adt, cnn and inf.
            Log.println(
                Log.ERROR,
                "Dispo fechs",
                url
            )

            // POST with a null body, so every search parameter travels in the URL.
            val jsonObjectRequest = JsonObjectRequest(Request.Method.POST, url, null,
                Response.Listener { response ->

                    Log.println(
                        Log.INFO,
                        "Vigia Result",
                        response.toString()
                    )

                    val itinerarioResult = Gson().fromJson(response.toString(), Itinerario::class.java)

                    // One-way and round trip both depend on a non-empty vuelosIda, and any other
                    // flight type gives false.
                    departureFlightsAvailable = if (availableflightsReq.ft === TipoVueloKIU.OneWay && itinerarioResult.vuelosIda != null && itinerarioResult.vuelosIda.isNotEmpty()) {
                        true
                    } else if (availableflightsReq.ft === TipoVueloKIU.Roundtrip) {
                        itinerarioResult.vuelosIda != null && itinerarioResult.vuelosIda.isNotEmpty()
                    } else {
                        false
                    }

                    // A one-way search gives false even if vuelosRetorno has entries.
                    returnFlightsAvailable = if (availableflightsReq.ft === TipoVueloKIU.Roundtrip) {
                        itinerarioResult.vuelosRetorno != null && itinerarioResult.vuelosRetorno.isNotEmpty()
                    } else {
                        false
                    }
                    // Assigned before the UI block so that setTable and setVista read the new
                    // return flights and destinyDates.
                    itinerario = itinerarioResult

                    // Listeners and the adapter are rebuilt on every refresh, and setVista calls
                    // setTable again.
                    runOnUiThread {
                        findViewById<VideoView>(R.id.LoadingVideo).visibility = View.INVISIBLE
                        findViewById<VideoView>(R.id.LoadingVideo).stopPlayback()
                        setView()
                        setTable()
                        setDelegates()
                        setVista()
                    }

                },
                Response.ErrorListener { error ->
                    val errorMessage = error.message

                    print(errorMessage)

                    // primerPlanoAlert also stops and hides the loading video started before the
                    // search.
                    primerPlanoAlert(R.string.AlertaDatosIncompletosTitulo,R.string.AlertaDatosIncompletosMensaje)

                })
            queue.add(jsonObjectRequest)
            queue.start()
        }).start()


    }

    /**
     * Builds a new adapter on every call from vuelosRetorno. Promo classes and amount are passed
     * only while _hayPromo is true, and empty strings otherwise, so promoInfo is never read
     * uninitialised.
     */
    fun setTable() {

        val recyclerView = findViewById<RecyclerView>(R.id.TableView)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        adapter = SelectReturnFlightCellAdapter(
            itinerario.vuelosRetorno,
            itinerario.iatA_Destino,
            itinerario.iatA_Origen,
            this,
            if (getQuotesReq._hayPromo) promoInfo.clases else "",
            if (getQuotesReq._hayPromo) promoInfo.monto else "",
            getQuotesReq._hayPromo
        )
        recyclerView.adapter = adapter
    }


    /**
     * Wires three buttons. Home goes back to MainActivity, Conditions loads the terms for
     * familiaSeleccionada, and Continue requests a quote for the chosen pair of flights. It runs
     * again on every refresh, and each setOnClickListener call replaces the earlier listener.
     */
    fun setDelegates() {

        findViewById<MaterialButton>(R.id.returnHomeBtn).setOnClickListener {
            val intent = Intent(this, MainActivity::class.java)
            // FLAG_ACTIVITY_CLEAR_TOP reuses a MainActivity already in the task and finishes the
            // activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(intent)
        }

        findViewById<Button>(R.id.ConditionsButton).setOnClickListener {

            // No fare has been chosen yet, so there is no family to fetch terms for.
            if(familiaSeleccionada == 0) return@setOnClickListener

            Thread(Runnable {
                val queue = Volley.newRequestQueue(this)
                // GET request whose Basic authentication is added in getHeaders below.
                val url = VigiaCloud.getTermsCondFam(familiaSeleccionada)
                val jsonObjectRequest = object : JsonObjectRequest(Method.GET, url, null,
                    Response.Listener { response ->

                        val terminosCond = Gson().fromJson(response.toString(), TerminosCond::class.java)

                        // A null parse or a missing success object falls through to the error
                        // alert.
                        if (terminosCond != null && terminosCond.success != null){

                            val tycs = terminosCond.success.data.tyc_larga

                            // Terms are joined in ascending orden, each prefixed with a space and
                            // a newline. For example, orden 2 "B" and orden 1 "A" give " \nA \nB".
                            val sortedTycs = tycs.sortedBy {it.orden}

                            var terminosCondicionesString = ""

                            sortedTycs.forEach{ condicion ->
                                terminosCondicionesString = terminosCondicionesString + " \n" + condicion.condicion
                            }

                            // The dialog is built and shown through runOnUiThread.
                            runOnUiThread {
                                val builder = AlertDialog.Builder(this)
                                builder.setTitle("Condiciones")
                                builder.setMessage(terminosCondicionesString)
                                builder.show()
                            }

                        } else {
                            runOnUiThread {
                                primerPlanoAlert(R.string.Error,R.string.ErrorTermCond)
                            }
                        }

                    },
                    Response.ErrorListener { error ->
                        runOnUiThread {
                            primerPlanoAlert(R.string.Error,R.string.ErrorTermCond)
                        }
                    }) {

                    override fun getHeaders(): MutableMap<String, String> {
                        val headers = HashMap<String, String>()

                        // Basic credentials are api_user:api_password from string resources,
                        // Base64-encoded with NO_WRAP so that no newline ends the header value.
                        headers.put("Authorization", "Basic " + Base64.encodeToString((getString(R.string.api_user) + ":" + getString(R.string.api_password)).toByteArray(), Base64.NO_WRAP))


                        return headers
                    }
                }
                queue.add(jsonObjectRequest)
                queue.start()
            }).start()
        }

        // validate enables this button. The handler logs the selected pair, posts the quote
        // request and moves on only when the quote's total fare is above zero.
        findViewById<Button>(R.id.ContinueButton).setOnClickListener {

            val thread = Thread(Runnable {

                //Firebase Pin
                val bundle = Bundle()
                // Date-times are sent with the space replaced by T, so a value shaped "yyyy-MM-dd
                // HH:mm" becomes "yyyy-MM-ddTHH:mm". The quote URL below does the same.
                bundle.putString("vuelo_ida_salida", this.getQuotesReq.firstFlightDepartureDT.replace(" ", "T"))
                bundle.putString("vuelo_ida_llegada",this.getQuotesReq.firstFlightArrivalDT.replace(" ", "T"))
                bundle.putString("vuelo_ida", this.getQuotesReq.firstFlightNumber)
                bundle.putString("vuelo_regreso_salida",this.getQuotesReq.secondFlightDepartureDT.replace(" ", "T"))
                bundle.putString("vuelo_regreso_llegada",this.getQuotesReq.secondFlightArrivalDT.replace(" ", "T"))
                bundle.putString("vuelo_regreso", this.getQuotesReq.secondFlightNumber)
                bundle.putString("vuelo_ida_clase", this.getQuotesReq.firstFlightClass)
                bundle.putString("vuelo_regreso_clase", this.getQuotesReq.secondFlightClass)
                bundle.putString("ft", this.getQuotesReq.ft.toString())
                bundle.putString("adt", this.getQuotesReq.adt.toString())
                bundle.putString("cnn", this.getQuotesReq.cnn.toString())
                bundle.putString("inf", this.getQuotesReq.inf.toString())
                firebaseAnalytics.logEvent("SP_UsuarioSolicitaCotizacion", bundle)
                //Firebase Pin

                val queue = Volley.newRequestQueue(this)
                val url = "https://api.airline.example/" + VigiaCloud.getQuote(
                    availableflightsReq.o,
                    availableflightsReq.d,
                    getQuotesReq.firstFlightDepartureDT.replace(" ","T"),
                    getQuotesReq.firstFlightArrivalDT.replace(" ","T"),
                    getQuotesReq.firstFlightNumber,
                    getQuotesReq.secondFlightDepartureDT.replace(" ","T"),
                    getQuotesReq.secondFlightArrivalDT.replace(" ","T"),
                    getQuotesReq.secondFlightNumber,
                    getQuotesReq.firstFlightClass,
                    getQuotesReq.secondFlightClass,
                    getQuotesReq.ft,
                    getQuotesReq.adt,
                    getQuotesReq.cnn,
                    getQuotesReq.inf
                )

                // POST with a null body; origin and destination come from availableflightsReq, and
                // everything else comes from getQuotesReq.
                val jsonObjectRequest = JsonObjectRequest(Request.Method.POST, url, null,
                    Response.Listener { response ->
                        Log.println(
                            Log.INFO,
                            "Vigia Result",
                            response.toString()
                        )

                        // A null parse leaves cotizacion and quotesAvailable from any earlier
                        // attempt unchanged.
                        val cotizacionResult = Gson().fromJson(response.toString(), Cotizacion::class.java)
                        cotizacionResult?.let {
                            cotizacion =  it
                            quotesAvailable = cotizacion.tarifaTotal > 0
                        }

                        // The hand-off runs on another thread, and only the failure dialog is
                        // posted back to the UI thread.
                        Thread(Runnable {

                            if (quotesAvailable) {
                                val bundle = Bundle()
                                // These extras mirror what onCreate reads. getQuotesReq is
                                // serialised, itinerario and cotizacion go as JSON, and promoCode
                                // is added only while _hayPromo is set, because only then is
                                // promoInfo read.
                                bundle.putSerializable("getQuotesReq", getQuotesReq)
                                bundle.putString("itinerario", Gson().toJson(itinerario, Itinerario::class.java))
                                bundle.putString("cotizacion", Gson().toJson(cotizacion, Cotizacion::class.java))

                                if (getQuotesReq._hayPromo) {
                                    bundle.putString("promoCode", Gson().toJson(promoInfo, DataPromo::class.java))
                                }

                                val intent = Intent(this, ResSelectedFlights::class.java)
                                intent.putExtras(bundle)
                                startActivity(intent)
                            } else {
                                runOnUiThread {
                                    val builder = AlertDialog.Builder(this)
                                    builder.setTitle(R.string.AlertaErrorCotizaTitulo)
                                    builder.setMessage(R.string.AlertaErrorCotizaMensaje)
                                    builder.setPositiveButton("OK",
                                            DialogInterface.OnClickListener { dialog, id -> })
                                    val alert = builder.create()
                                    alert.show()
                                }
                            }

                        }).start()

                    },
                    Response.ErrorListener { error ->
                        val errorMessage = error.message

                        print(errorMessage)
                        // A network or parse error from Volley shows the same quote-error dialog
                        // as a zero total.
                        AlertDialog.Builder(this).setTitle(R.string.AlertaErrorCotizaTitulo)
                            .setMessage(R.string.AlertaErrorCotizaMensaje).setPositiveButton("OK", null).show()
                    })
                queue.add(jsonObjectRequest)
                queue.start()

            })

            thread.start()
        }
    }

    /**
     * Fills the header from availableflightsReq and the first-leg price labels. Both price labels
     * start at _firstFlightPrice because no return fare is chosen yet.
     */
    fun setView() {
        val destino = findViewById<TextView>(R.id.origenTextView)
        destino.text = availableflightsReq.d

        val origen =  findViewById<TextView>(R.id.destinoTextView)
        origen.text = availableflightsReq.o

        val pasajeros = findViewById<TextView>(R.id.PaxCountLabel)
        pasajeros.text = availableflightsReq.paxCount.toString()

        // More than one passenger uses the Pasajeros format; 0 or 1 uses Pasajero. For example,
        // paxCount 2 uses Pasajeros.
        if (availableflightsReq.paxCount > 1) {
            pasajeros.text = String.format(getText(R.string.Pasajeros).toString(), availableflightsReq.paxCount)
        } else {
            pasajeros.text = String.format(getText(R.string.Pasajero).toString(), availableflightsReq.paxCount)
        }

        val fechaLabel = findViewById<TextView>(R.id.DateLabel)
        // Shows dtdf2, which getFlights updates whenever another date is searched.
        fechaLabel.text = availableflightsReq.dtdf2

        val continueButton = findViewById<Button>(R.id.ContinueButton)

        continueButton.text = getText(R.string.TituloBotonContinuar)

        val precio =  findViewById<TextView>(R.id.FirstFlightSelectedPriceLabel)
        precio.text = String.format(getText(R.string.double_formated_usd).toString(),getQuotesReq._firstFlightPrice)

        val montoTotal =  findViewById<TextView>(R.id.TotalFlightSelectedPriceLabel)
        montoTotal.text =  String.format(getText(R.string.double_formated_usd).toString(),getQuotesReq._firstFlightPrice)

    }

    /**
     * Stores the chosen return fare in the second-flight fields of getQuotesReq, then refreshes
     * prices, redraws the list, logs the choice and enables the Continue button.
     */
    override fun setSelectedFlightData(
        claseKIU: String,
        codigoVuelo: String,
        fechaSalida: String,
        fechaLlegada: String,
        precio: Double, precioBase: Double, hayDscto : Boolean, identificador: Int, rateName: String, rateId: Int, location: Int, familia: Int) {

        // Compared before the overwrite below. A different flight number redraws the whole list,
        // while the same flight redraws only the row at location.
        val cambioVuelo = codigoVuelo != getQuotesReq.secondFlightNumber

        getQuotesReq.secondFlightClass      = claseKIU
        getQuotesReq.secondFlightNumber     = codigoVuelo
        getQuotesReq.secondFlightArrivalDT  = fechaLlegada
        getQuotesReq.secondFlightDepartureDT = fechaSalida

        // _secondFlightPrice is set again below, depending on hayDscto.
        getQuotesReq._secondFlightPrice     = precio
        getQuotesReq._secondFlightId        = identificador

        getQuotesReq._secondFlightRateId = rateId
        getQuotesReq._secondFlightRateName = rateName

        // Enables the Conditions button's request for this family.
        familiaSeleccionada = familia

        // With a discount, the first leg is shown at _firstFlightPrice and the promo flag
        // stays on. Otherwise both legs use base prices, e.g. base 100.00 + 80.00 shows a total of
        // 180.00. Clearing the flag also makes setTable, getPromoCode and Continue skip promo data
        // from then on.
        if (hayDscto) {
            getQuotesReq._hayPromo = true
            getQuotesReq._secondFlightPrice = precio
            findViewById<TextView>(R.id.FirstFlightSelectedPriceLabel).text = String.format(getText(R.string.double_formated_usd).toString(),
                    getQuotesReq._firstFlightPrice)
            findViewById<TextView>(R.id.TotalFlightSelectedPriceLabel).text = String.format(getText(R.string.double_formated_usd).toString(),
                    getQuotesReq._firstFlightPrice + getQuotesReq._secondFlightPrice)

        } else {
            getQuotesReq._hayPromo = false
            getQuotesReq._secondFlightPrice     = precioBase
            findViewById<TextView>(R.id.FirstFlightSelectedPriceLabel).text = String.format(getText(R.string.double_formated_usd).toString(),
                    getQuotesReq._firstFlightPriceBase)
            findViewById<TextView>(R.id.TotalFlightSelectedPriceLabel).text = String.format(getText(R.string.double_formated_usd).toString(),
                    getQuotesReq._firstFlightPriceBase + getQuotesReq._secondFlightPrice)
        }


        // The return-leg label shows whichever price the branch above stored.
        findViewById<TextView>(R.id.SecondFlightSelectedPriceLabel).text = String.format(getText(R.string.double_formated_usd).toString(),
            getQuotesReq._secondFlightPrice)

        if (cambioVuelo) {
            adapter!!.notifyDataSetChanged()
        } else {
            adapter!!.notifyItemChanged(location)
        }

        val bundle = Bundle()
        bundle.putString("clase", claseKIU)
        bundle.putString("vuelo", codigoVuelo)
        bundle.putString("salida", fechaSalida)
        bundle.putString("llegada", fechaLlegada)
        bundle.putString("tarifa", rateName)

        firebaseAnalytics.logEvent("SP_UsuarioSeleccionaVueloRegreso", bundle)

        // Only this method sets dataIsValid true.
        dataIsValid = true

        this.validate()
    }

    /**
     * Only enables the button; nothing in this class disables Continue again.
     */
    fun validate() {
        val continueButton = findViewById<Button>(R.id.ContinueButton)

        continueButton.setBackgroundResource(R.drawable.rounded_validblue_view)

        continueButton.setEnabled(true)
    }

    /**
     * Can be called from any thread, because everything runs through runOnUiThread. The loading
     * video is stopped and hidden before the dialog, so it is always hidden when an alert is shown
     * this way.
     */
    fun primerPlanoAlert(titulo: Int, mensaje: Int) {
        runOnUiThread {
            findViewById<VideoView>(R.id.LoadingVideo).visibility = View.INVISIBLE
            findViewById<VideoView>(R.id.LoadingVideo).stopPlayback()
            val builder = AlertDialog.Builder(this)
            builder.setTitle(titulo)
            builder.setMessage(mensaje)
            builder.show()
        }
    }

}
