/*
 * Runs the flight search screen. The user picks an origin and then a destination from lists
 * fetched from the server, chooses one-way or round trip, picks dates in a calendar dialog, and
 * sets the adult, child and infant counts. Every choice is written into the shared
 * availableflightsReq object, which is the one source the validation, promo checks and flight
 * lookup read. On search, a non-empty promo code is fetched and checked against that request
 * first, and the lookup runs only if all its checks pass; an empty code goes straight to the
 * lookup. Each network call is a Volley request queued from a short-lived thread, with the looping
 * loading video shown while it runs. A successful lookup passes the request, the parsed itinerary
 * and any promo to ResSelectFlight.
 */
package com.norsano.starperu.starperuapp.activity.reservations

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewPropertyAnimator
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonArrayRequest
import com.android.volley.toolbox.JsonObjectRequest
import com.google.android.material.button.MaterialButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.norsano.starperu.starperuapp.R
import com.norsano.starperu.starperuapp.models.TipoPasajeroAPP
import com.norsano.starperu.starperuapp.models.TipoVueloKIU
import com.norsano.starperu.starperuapp.models.kiu.Itinerario.Itinerario
import com.norsano.starperu.starperuapp.models.kiu.KIU_Req_GetAvailableFlights
import com.norsano.starperu.starperuapp.models.promocode.DataPromo
import com.norsano.starperu.starperuapp.models.promocode.ForcedCode
import com.norsano.starperu.starperuapp.models.promocode.PromoCode
import com.norsano.starperu.starperuapp.models.vigia.StarPeruWeb
import com.norsano.starperu.starperuapp.models.vigia.VigiaCloud
import com.norsano.starperu.starperuapp.models.vigia.VigiaDestino
import com.norsano.starperu.starperuapp.utilities.Comun

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

import ru.slybeaver.slycalendarview.SlyCalendarDialog

/**
 * Also acts as the SlyCalendarDialog callback, so the date picker opened from the departure field
 * reports its result through onDataSelected and onCancelled.
 */
class Res_SearchActivity : AppCompatActivity(), SlyCalendarDialog.Callback {


    /**
     * Set to true once the promo service answers with a success body, and set to false when a
     * search starts with an empty promo field. getFlights reads it to decide whether promoInfo
     * goes into the extras.
     */
    var hasPromoCode = false
    /**
     * Set by the getFlights response handler from the parsed itinerary, before the next screen is
     * started.
     */
    var departureFlightsAvailable = false;
    var returnFlightsAvailable = false;
    /**
     * Assigned only in the getFlights success handler. Any read before a lookup has succeeded
     * throws, because the property is lateinit.
     */
    lateinit var itinerario: Itinerario
    /**
     * Assigned only in the promo success handler. getFlights reads it only while hasPromoCode is
     * true, so a search without a code never touches the uninitialised property.
     */
    private lateinit var promoInfo: DataPromo
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    lateinit var comun: Comun

    /**
     * Parsed origin records in the order the server sent them. Index i here matches index i in
     * origins, which lets the origin dialog map a picked name back to its iata code and id.
     */
    var originsInfo: ArrayList<VigiaDestino> =  arrayListOf()
    var destinationsInfo: ArrayList<VigiaDestino> =  arrayListOf()
    /**
     * Display names for the origin dialog. The array is rebuilt from originsInfo each time, and
     * the dialog reads this field when it is clicked, not when it is set up.
     */
    var origins: Array<String>? = null

    /**
     * The shared search state. o and d hold iata codes, dtdf1 and dtdf2 hold dates formatted as
     * yyyy-MM-dd, ft holds the trip type, and adt, cnn and inf hold the passenger counts.
     * dataIsValid, the promo checks and getFlights all read this object, and it is passed whole to
     * the next screen.
     */
    var availableflightsReq: KIU_Req_GetAvailableFlights = KIU_Req_GetAvailableFlights()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_res__search)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // Reports the screen name to analytics, so a visit is recorded before any search is made.
        firebaseAnalytics.setCurrentScreen(this, "Buscar Vuelo", "Res_SearchVC")

        comun = Comun()
        //BUTTONS
        val btnBack = findViewById<MaterialButton>(R.id.back_button)
        btnBack.setOnClickListener {
            finish()
        }


        // Points the loading video at a raw resource in this app. setControls makes it loop, and
        // each network call shows and hides it.
        findViewById<VideoView>(R.id.LoadingVideo).setVideoURI( Uri.parse("android.resource://" + packageName + "/" + R.raw.loading))

        // Starts with one adult, so the passenger total is above zero and dataIsValid can pass
        // once the route and dates are set. It also leaves room for the first infant, which
        // validatePassengerCount keeps at or below the adult count.
        availableflightsReq.adt = 1
        // Starts the origin fetch before the controls are wired. The origin dialog reads the
        // origins field when clicked, so it shows whatever the response has filled in by then.
        getOrigins();
        setControls();

        // Runs alongside the origin fetch. It can prefill the promo field, but only while that
        // field is still empty.
        this.getForcedCode()

    }
    /**
     * Asks the server for a code to prefill the promo field. An empty answer, a missing success
     * body or an error leaves the screen as it is, and the error branch shows no message.
     */
    fun getForcedCode() {
        // The thread only builds the queue and adds the request. The network exchange itself runs
        // on Volley's own threads, and the listeners post any view changes back through
        // runOnUiThread.
        val t = object: Thread(){
            override fun run() {
                val queue =  com.android.volley.toolbox.Volley.newRequestQueue(this@Res_SearchActivity)



                val url = "https://www.airline.example/get-cyber-apk"

                Log.e("forcedCode",url)



                // A POST with no body. The response is mapped with Gson onto ForcedCode, and its
                // success.data holds the code text.
                val jsonObjReq = object : JsonObjectRequest(
                    Request.Method.POST, url, null,
                    Response.Listener<JSONObject> { response ->

                        val responseModel : ForcedCode? = Gson().fromJson(response.toString(), ForcedCode::class.java)

                        Log.e("responseModel","$responseModel")

                        // A null model or a missing success member counts as "no code to offer",
                        // and nothing happens.
                        if (responseModel?.success == null)
                        {

                        } else {

                            Log.e("responseModel","${responseModel.success}")

                            // Only a non-empty string goes on to the field check below.
                            if (responseModel.success.data != "") {

                                // Only fill the promo code field when the user has not typed one
                                runOnUiThread(Runnable {

                                    val promo = findViewById<EditText>(R.id.PromoCodeTextField)
                                    if (promo.text.length == 0) {
                                        findViewById<EditText>(R.id.PromoCodeTextField).setText(responseModel.success.data)
                                    }

                                })

                            }
                        }

                    },
                    Response.ErrorListener { error ->

                    }) {
                    // Volley calls this when it sends the request, so every attempt carries HTTP
                    // Basic credentials built from the two string resources.
                    override fun getHeaders(): MutableMap<String, String> {
                        val headers = HashMap<String, String>()

                        val user = getString(R.string.api_user)
                        val password = getString(R.string.api_password)

                        val authString = "$user:$password"
                        // NO_WRAP keeps the Base64 text on one line. A line break inside a header
                        // value would break the Authorization header.
                        val authEncBytes = android.util.Base64.encodeToString(authString.toByteArray(), android.util.Base64.NO_WRAP)
                        headers.put("Authorization", "Basic $authEncBytes")
                        return headers
                    }
                }

                queue.add(jsonObjReq)

                queue.start()


            }
        }
        t.start()
    }

    /**
     * Fetches the origin list once, from onCreate. Results are appended to originsInfo without
     * clearing it first, and origins is rebuilt from the full list.
     */
    fun getOrigins() {

        val t = object: Thread(){
            override fun run() {
                val queue =  com.android.volley.toolbox.Volley.newRequestQueue(this@Res_SearchActivity)

                // The video is started before the request is queued, so it is visible for the
                // whole wait. Both the success and the error listener stop and hide it again.
                runOnUiThread(Runnable {
                    findViewById<VideoView>(R.id.LoadingVideo).setVisibility(View.VISIBLE)
                    findViewById<VideoView>(R.id.LoadingVideo).start()
                })


                val url = "https://vigia.airline.example/api/SPApp/GetOrigins"

                // A GET that returns a JSON array. Each element is turned back into a string and
                // parsed on its own into a VigiaDestino.
                val request = JsonArrayRequest(
                    Request.Method.GET, url, null,
                    Response.Listener<JSONArray> { response ->

                        val gson = Gson()
                        // 0..length-1 is empty when length is 0, so an empty array adds nothing
                        // and leaves origins empty.
                        for (i in 0..response.length() - 1)
                        {

                            originsInfo.add(gson.fromJson(response.get(i).toString(), VigiaDestino::class.java))
                        }
                        // Builds the names array to the same size and order as originsInfo. The !!
                        // means any record without a nombre throws inside the listener.
                        origins = Array(originsInfo.size, {""})
                        for (j in 0..originsInfo.size - 1) {

                            origins!![j] = originsInfo[j].nombre!!
                        }


                        runOnUiThread(Runnable {
                            findViewById<VideoView>(R.id.LoadingVideo).stopPlayback()
                            findViewById<VideoView>(R.id.LoadingVideo).setVisibility(View.INVISIBLE)
                        })
                    },
                    Response.ErrorListener { error ->
                        System.out.print(error.message)
                        // On failure the origin list stays as it was, which is empty on first
                        // load, and the user is asked to try again later.
                        runOnUiThread(Runnable {
                            findViewById<VideoView>(R.id.LoadingVideo).stopPlayback()
                            findViewById<VideoView>(R.id.LoadingVideo).setVisibility(View.INVISIBLE)
                            AlertDialog.Builder(this@Res_SearchActivity).setTitle("Ocurrieron errores").setMessage("Por favor intenta nuevamente más tarde.").show()
                        })
                    })

                // Add the request to the RequestQueue.
                queue.add(request)
                queue.start()


            }
        }
        t.start()
    }


    /**
     * Wires every control on the screen to availableflightsReq. Passenger buttons and date picks
     * call validate to refresh the search button; origin and destination picks do not.
     */
    fun setControls() {
        // Restarting the video when it ends makes it loop until a network handler stops it.
        findViewById<VideoView>(R.id.LoadingVideo).setOnCompletionListener {
            findViewById<VideoView>(R.id.LoadingVideo).start()
        }
        // originsInfo is usually still empty here because getOrigins has only just started its
        // request, so this yields an empty array. The origin dialog reads the origins field at
        // click time, so it picks up the array rebuilt when the response arrives.
        origins = Array(originsInfo.size, {""})
        for (j in 0..originsInfo.size - 1) {

            origins!![j] = originsInfo[j].nombre!!
        }


        // Choosing an origin sets o, clears d and the destination field, and starts a fresh
        // destination fetch for that origin's id.
        val originTextField: AutoCompleteTextView = findViewById(R.id.originTextField)
        originTextField.setOnClickListener {
            val originBuilder = AlertDialog.Builder(this)
            // The dialog gets the origins array as it is at click time. If the origin response has
            // not arrived yet, the dialog has no items.
            originBuilder.setItems(origins, object: DialogInterface.OnClickListener{
                override fun onClick(di: DialogInterface?, index: Int) {
                    originTextField.setText(origins!![index])
                    // index comes from the dialog over origins, and it is valid for originsInfo
                    // because both were built in the same order.
                    availableflightsReq.o = originsInfo[index].iata!!
                    // A destination chosen for the old origin may not be served from the new one.
                    findViewById<AutoCompleteTextView>(R.id.destinationTextField).setText("")
                    availableflightsReq.d = ""
                    runOnUiThread(Runnable {
                        findViewById<VideoView>(R.id.LoadingVideo).setVisibility(View.VISIBLE)
                        findViewById<VideoView>(R.id.LoadingVideo).start()
                    })

                    // A new list replaces the old one before the fetch starts. Until the response
                    // fills it, the destination dialog shows nothing.
                    destinationsInfo =  ArrayList<VigiaDestino>()

                    val t = object: Thread(){
                        override fun run() {

                            val queue =  com.android.volley.toolbox.Volley.newRequestQueue(this@Res_SearchActivity)

                            // Destinations are asked for by the origin's numeric id, not by its
                            // iata code.
                            val url = "https://vigia.airline.example/api/SPApp/GetDestinations?oId=" + originsInfo[index].id.toString()

                            val request = JsonArrayRequest(Request.Method.POST, url, null,
                                Response.Listener<JSONArray> { response ->

                                    val gson = Gson()
                                    // Each returned record is appended in server order. The
                                    // destination dialog relies on this order to map a picked name
                                    // back to its iata code.
                                    for (i in 0..response.length() - 1)
                                    {

                                        destinationsInfo.add(gson.fromJson(response.get(i).toString(), VigiaDestino::class.java))
                                    }


                                    runOnUiThread(Runnable {
                                        findViewById<VideoView>(R.id.LoadingVideo).stopPlayback()
                                        findViewById<VideoView>(R.id.LoadingVideo).setVisibility(View.INVISIBLE)
                                    })
                                },
                                Response.ErrorListener { error ->
                                    System.out.print(error.message)
                                    runOnUiThread(Runnable {
                                        findViewById<VideoView>(R.id.LoadingVideo).stopPlayback()
                                        findViewById<VideoView>(R.id.LoadingVideo).setVisibility(View.INVISIBLE)
                                        val builder = AlertDialog.Builder(this@Res_SearchActivity).setTitle("Ocurrieron errores").setMessage("Por favor intenta buscar los destinos nuevamente.").create()
                                        builder.show()
                                    })
                                })

                            // Add the request to the RequestQueue.
                            queue.add(request)
                            queue.start()

                        }

                    }
                    t.start()
                }
            })
            originBuilder.show()
        }


        // The destination list is built fresh on each click from destinationsInfo, so it reflects
        // the latest origin's response, or is empty before one arrives.
        val destinationTextField: AutoCompleteTextView = findViewById(R.id.destinationTextField)
        destinationTextField.setOnClickListener {

            // Sized from the list as it stands now. destinationsInfo[index] in the click handler
            // below therefore lines up with the name that was picked.
            val destinations = Array(destinationsInfo.count(), {""})

            for (j in 0..destinationsInfo.size - 1) {

                destinations[j] = destinationsInfo[j].nombre!!
            }
            val destinationBuilder = AlertDialog.Builder(this)
            // Picking a destination only sets d. It does not call validate, so the search button
            // keeps its previous enabled state until a date or passenger change.
            destinationBuilder.setItems(destinations, object: DialogInterface.OnClickListener{
                override fun onClick(di: DialogInterface?, index: Int) {
                    destinationTextField.setText(destinations[index])
                    availableflightsReq.d = destinationsInfo[index].iata!!
                }
            })
            destinationBuilder.show()
        }


        val roundTripButton: RadioButton = findViewById(R.id.r_round_button)
        val oneWayButton: RadioButton = findViewById(R.id.r_oneway_button)
        // Both radio buttons route through setFlightType, which sets ft and fades the return-date
        // views.
        roundTripButton.setOnClickListener {
            setFlightType(TipoVueloKIU.Roundtrip)
        }
        oneWayButton.setOnClickListener {
            setFlightType(TipoVueloKIU.OneWay)
        }


        // The calendar opens in range mode for a round trip, and in single-date mode for any other
        // ft value. Its result comes back through onDataSelected.
        findViewById<EditText>(R.id.idaTextView).setOnClickListener {
            val slyCalendar: SlyCalendarDialog = SlyCalendarDialog()
                    .setCallback(this@Res_SearchActivity)
                    .setHeaderColor(Color.parseColor("#E7A342"))
                    .setSelectedColor(Color.parseColor("#E7A342"))
            // Reads ft when the calendar opens, so changing the trip type before opening the
            // calendar changes the mode.
            if (availableflightsReq.ft == TipoVueloKIU.Roundtrip)
            {
                slyCalendar.setSingle(false).show(supportFragmentManager, "TAG_SLYCALENDAR")
            }
            else
            {
                slyCalendar.setSingle(true).show(supportFragmentManager,"TAG_SLYCALENDAR")
            }
        }

        val adtAmountLabel = findViewById<TextView>(R.id.adt_count_label)
        val cnnAmountLabel = findViewById<TextView>(R.id.cnn_count_label)
        val infAmountLabel = findViewById<TextView>(R.id.inf_count_label)


        // The six passenger buttons each call validatePassengerCount with a change of plus or
        // minus 1. They refresh the labels only when the change is accepted, and call validate
        // either way.
        val adtTake: Button = findViewById(R.id.adt_take)

        // Removing an adult can also remove an infant, so the infant label is refreshed as well.
        adtTake.setOnClickListener {
            if (validatePassengerCount(TipoPasajeroAPP.ADT, -1))
            {
                adtAmountLabel.text = availableflightsReq.adt.toString()
                infAmountLabel.text = availableflightsReq.inf.toString()
            }
            validate()
        }

        val adtAdd: Button = findViewById(R.id.adt_add)
        adtAdd.setOnClickListener {
            if (validatePassengerCount(TipoPasajeroAPP.ADT, 1))
            {
                adtAmountLabel.text = availableflightsReq.adt.toString()
                infAmountLabel.text = availableflightsReq.inf.toString()
            }
            validate()
        }

        val cnnTake: Button = findViewById(R.id.cnn_take)
        cnnTake.setOnClickListener {
            if (validatePassengerCount(TipoPasajeroAPP.CNN, -1))
            {
                cnnAmountLabel.text = availableflightsReq.cnn.toString()
            }
            validate()
        }

        val cnnAdd: Button = findViewById(R.id.cnn_add)
        cnnAdd.setOnClickListener {
            if (validatePassengerCount(TipoPasajeroAPP.CNN, 1))
            {
                cnnAmountLabel.text = availableflightsReq.cnn.toString()
            }
            validate()
        }

        // Changing infants can change the adult count, so both labels are refreshed.
        val infTake: Button = findViewById(R.id.inf_take)
        infTake.setOnClickListener {
            if (validatePassengerCount(TipoPasajeroAPP.INF, -1))
            {
                infAmountLabel.text = availableflightsReq.inf.toString()
                adtAmountLabel.text = availableflightsReq.adt.toString()
            }
            validate()
        }

        val infAdd: Button = findViewById(R.id.inf_add)
        infAdd.setOnClickListener {
            // Adding an infant when infants would exceed adults also adds an adult. For example,
            // with 1 adult and 1 infant, this button gives 2 and 2, provided the total stays
            // within maxPassengerCount.
            if (validatePassengerCount(TipoPasajeroAPP.INF, 1))
            {
                infAmountLabel.text = availableflightsReq.inf.toString()
                adtAmountLabel.text = availableflightsReq.adt.toString()
            }
            validate()
        }

        // The click handler checks the data again itself, because the button's enabled state is
        // only refreshed by validate, and origin and destination picks do not call it.
        val searchBtn: Button = findViewById(R.id.buscar_btn)
        searchBtn.setOnClickListener {


            // With valid data, getPromoCode decides the next step. It either checks a code first
            // or goes straight to getFlights.
            if (dataIsValid())
            {
                getPromoCode()


            } else {
                Toast.makeText(this, R.string.incomplete_data_dialog_message, Toast.LENGTH_SHORT).show()
            }
        }

    }

    /**
     * Gates the flight search behind the promo code. A non-empty field is sent to the promo
     * service, and getFlights is called only after every rule for that code type passes. Any
     * failed rule shows a matching message through primerPlanoAlert instead. An empty field clears
     * hasPromoCode and searches right away.
     */
    fun getPromoCode() {



        val promo = findViewById<EditText>(R.id.PromoCodeTextField)
        // Only a field with at least one character triggers the promo request.
        if (promo != null && promo.text.length != 0) {


            val t = object: Thread(){
                override fun run() {
                    val queue =  com.android.volley.toolbox.Volley.newRequestQueue(this@Res_SearchActivity)



                    // The code text is read on the worker thread and put into the request URL by
                    // the URL helper.
                    val url = StarPeruWeb.getPromoCodeUrl(promo.text.toString())


                    runOnUiThread(Runnable {
                        findViewById<VideoView>(R.id.LoadingVideo).start()
                        findViewById<VideoView>(R.id.LoadingVideo).setVisibility(View.VISIBLE)
                    })

                    val jsonObjReq = object : JsonObjectRequest(
                        Request.Method.POST, url,null,
                        Response.Listener<JSONObject> { response ->

                            val responseModel : PromoCode? = Gson().fromJson(response.toString(), PromoCode::class.java)



                            // A null model or a missing success member means the code was not
                            // accepted, and the search stops with an alert.
                            if (responseModel?.success == null)
                            {
                                primerPlanoAlert(R.string.AlertaPromoCodeTitulo, R.string.AlertaPromoCodeMensaje9)
                            } else {
                                // The flag and promoInfo are set as soon as a success body
                                // arrives, before the rules below are checked.
                                hasPromoCode = true

                                promoInfo = responseModel.success.data//Promoción aplicada

                                // Today's date in the same yyyy-MM-dd form used for dtdf1 and
                                // dtdf2, so entreDosFechas compares like with like.
                                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())


                                var currentDateTime: String = sdf.format(Date())

                                // Type N codes must be active (estado Y), today must fall in
                                // fecha_inicio..fecha_fin, the travel dates must fall in the
                                // flight window, the route must match, and the trip type must be
                                // allowed. Each failure has its own message.
                                if (promoInfo.generado == "N") {

                                    if (promoInfo.estado == "Y") {

                                        // Checks that today is within the promo's valid period.
                                        // The U branch below has no such check.
                                        if (comun.entreDosFechas(currentDateTime, promoInfo.fecha_inicio, promoInfo.fecha_fin)) {

                                            // Both travel dates must fall in the promo's flight
                                            // window. A one-way trip has no second date (dtdf2 is
                                            // only today's date), so only its first date counts.
                                            var inFirstDate = comun.entreDosFechas(availableflightsReq.dtdf1, promoInfo.fecha_vuelo_ida, promoInfo.fecha_vuelo_retorno)
                                            var inSecondDate = availableflightsReq.ft == TipoVueloKIU.OneWay || comun.entreDosFechas(availableflightsReq.dtdf2, promoInfo.fecha_vuelo_ida, promoInfo.fecha_vuelo_retorno)

                                            if (inFirstDate && inSecondDate) {


                                                // The route is matched by substring against the
                                                // origin and destination codes joined together, for
                                                // example "XXX" + "YYY" becomes "XXXYYY". A null
                                                // ruta fails this check.
                                                if (promoInfo.ruta != null && promoInfo.ruta.contains(availableflightsReq.o + availableflightsReq.d)) {


                                                    // tipo_vuelo is tested with contains against a
                                                    // one-letter code, R for round trip or O for
                                                    // one-way. A value holding both letters allows
                                                    // either trip type.
                                                    var tipoVueloActual = "R"

                                                    if (availableflightsReq.ft == TipoVueloKIU.OneWay) {
                                                        tipoVueloActual = "O"
                                                    }
                                                    // Only when this last check passes does the search
                                                    // go on, through getFlights.
                                                    if (promoInfo.tipo_vuelo.contains(tipoVueloActual)) {
                                                        getFlights()

                                                    } else {

                                                        primerPlanoAlert(R.string.vacio, R.string.AlertaPromoCodeMensaje2)
                                                    }
                                                } else {
                                                    primerPlanoAlert(R.string.vacio, R.string.AlertaPromoCodeMensaje3)
                                                }
                                            } else {
                                                primerPlanoAlert(R.string.vacio, R.string.AlertaPromoCodeMensaje4)
                                            }
                                        } else {
                                            primerPlanoAlert(R.string.vacio, R.string.AlertaPromoCodeMensaje6)
                                        }
                                    } else {
                                        primerPlanoAlert(R.string.vacio, R.string.AlertaPromoCodeMensaje5)
                                    }
                                } else if (promoInfo.generado == "U") {


                                    // Type U codes must not be marked as used and must be active.
                                    // They then go through the same travel-date, route and
                                    // trip-type checks as type N, but without a check of today's
                                    // date.
                                    if (promoInfo.usado == "N") {
                                        if (promoInfo.estado == "Y") {

                                            var inFirstDate = comun.entreDosFechas(availableflightsReq.dtdf1, promoInfo.fecha_vuelo_ida, promoInfo.fecha_vuelo_retorno)
                                            var inSecondDate = availableflightsReq.ft == TipoVueloKIU.OneWay || comun.entreDosFechas(availableflightsReq.dtdf2, promoInfo.fecha_vuelo_ida, promoInfo.fecha_vuelo_retorno)
                                            if (inFirstDate && inSecondDate) {




                                                if (promoInfo.ruta != null && promoInfo.ruta.contains(availableflightsReq.o + availableflightsReq.d)) {

                                                    var tipoVueloActual = "R"

                                                    if (availableflightsReq.ft == TipoVueloKIU.OneWay) {
                                                        tipoVueloActual = "O"
                                                    }
                                                    if (promoInfo.tipo_vuelo.contains(tipoVueloActual)) {
                                                        getFlights()

                                                    } else {

                                                        primerPlanoAlert(R.string.vacio, R.string.AlertaPromoCodeMensaje2)
                                                    }
                                                } else {
                                                    primerPlanoAlert(R.string.vacio, R.string.AlertaPromoCodeMensaje3)
                                                }
                                            } else {
                                                primerPlanoAlert(R.string.vacio, R.string.AlertaPromoCodeMensaje4)
                                            }
                                        } else {
                                            primerPlanoAlert(R.string.vacio, R.string.AlertaPromoCodeMensaje5)
                                        }
                                    } else {
                                        //promotion already in use
                                        primerPlanoAlert(R.string.vacio, R.string.AlertaPromoCodeMensaje5)
                                    }
                                } else {
                                    //Datos invalidos
                                    primerPlanoAlert(R.string.vacio, R.string.AlertaPromoCodeMensaje5)
                                }










                            }

                        },
                        Response.ErrorListener { error ->
                            primerPlanoAlert(R.string.AlertaPromoCodeTitulo, R.string.AlertaPromoCodeMensaje)

                        }) {
                        override fun getHeaders(): MutableMap<String, String> {
                            val headers = HashMap<String, String>()

                            val user = getString(R.string.api_user)
                            val password = getString(R.string.api_password)

                            val authString = "$user:$password"
                            val authEncBytes = android.util.Base64.encodeToString(authString.toByteArray(), android.util.Base64.NO_WRAP)
                            headers.put("Authorization", "Basic $authEncBytes")
                            return headers
                        }
                    }

                    // Add the request to the RequestQueue.
                    queue.add(jsonObjReq)
                    queue.start()
                }

            }
            t.start()

        } else {
            // An empty field searches without a promo, whatever an earlier code left behind.
            hasPromoCode = false
            // The flight lookup shows no video of its own, so it is started here for the no-promo
            // path. The promo path starts it inside its thread.
            runOnUiThread(Runnable {
                findViewById<VideoView>(R.id.LoadingVideo).start()
                findViewById<VideoView>(R.id.LoadingVideo).setVisibility(View.VISIBLE)
            })
            // getFlights starts its own thread, so calling it directly from the click handler does
            // not block the UI.
            getFlights()
        }

    }


    /**
     * Logs the search to analytics, asks the server for flights matching availableflightsReq, and
     * on success opens ResSelectFlight. On failure it shows an alert and stays on this screen.
     */
    fun getFlights() {

        val t = object: Thread(){
            override fun run() {


                val queue =  com.android.volley.toolbox.Volley.newRequestQueue(this@Res_SearchActivity)



                // Each search field becomes a string parameter of the analytics event, including
                // the trip type through its toString.
                var param = Bundle()
                param.putString("origin", availableflightsReq.o)
                param.putString("destination", availableflightsReq.d)
                param.putString("departureDate", availableflightsReq.dtdf1)
                param.putString("arrivalDate", availableflightsReq.dtdf2)
                param.putString("ft", availableflightsReq.ft.toString())

                param.putString("adt",availableflightsReq.adt.toString())
                param.putString("cnn",availableflightsReq.cnn.toString())
                param.putString("inf",availableflightsReq.inf.toString())

                firebaseAnalytics.logEvent("SP_UsuarioBuscaVuelo",param)

                // The server path takes the trip type as a number: 1 for round trip and 0 for
                // one-way. Any ft other than OneWay maps to 1.
                var mType = 1
                if (availableflightsReq.ft == TipoVueloKIU.OneWay) {
                    mType = 0
                }

                // dtdf2 is always sent. For a one-way trip it holds today's date, as set in
                // onDataSelected.
                val url = "https://vigia.airline.example/" + VigiaCloud.getAvailableFlights(availableflightsReq.o, availableflightsReq.d, availableflightsReq.dtdf1, availableflightsReq.dtdf2, mType, availableflightsReq.adt, availableflightsReq.cnn, availableflightsReq.inf)

                Log.println(Log.INFO, "Dispo",url);

                val request = JsonObjectRequest(
                    Request.Method.POST, url, null,
                    Response.Listener<JSONObject> { response ->

                        Log.println(Log.INFO, "Vigia Result",response.toString());
                        // The whole response is mapped onto Itinerario. Its vuelosIda and
                        // vuelosRetorno lists drive the two flags below.
                        itinerario = Gson().fromJson(response.toString(), Itinerario::class.java)
                        // True when the trip is one-way or round trip and there is at least one
                        // outbound flight. A null or empty vuelosIda gives false.
                        departureFlightsAvailable = (availableflightsReq.ft == TipoVueloKIU.OneWay && !itinerario.vuelosIda.isNullOrEmpty()) || (availableflightsReq.ft == TipoVueloKIU.Roundtrip && !itinerario.vuelosIda.isNullOrEmpty())

                        // Only a round trip with a non-empty vuelosRetorno counts, so for one-way
                        // this is always false.
                        returnFlightsAvailable = ((availableflightsReq.ft == TipoVueloKIU.Roundtrip) && !itinerario.vuelosRetorno.isNullOrEmpty())

                        runOnUiThread(Runnable {

                            findViewById<VideoView>(R.id.LoadingVideo).setVisibility(View.INVISIBLE)
                            findViewById<VideoView>(R.id.LoadingVideo).stopPlayback()

                            // availableflightsReq travels as a Serializable, while itinerario and
                            // the promo travel as JSON strings for the next screen to parse back.
                            val bundle = Bundle()
                            bundle.putSerializable("availableflightsReq", availableflightsReq)
                            bundle.putString("itinerario", Gson().toJson(itinerario, Itinerario::class.java))
                            // The promo key is only present when hasPromoCode is true, so the next
                            // screen can tell a promo search by whether the key exists.
                            if (hasPromoCode) {
                                bundle.putString("promoCode", Gson().toJson(promoInfo, DataPromo::class.java))
                            }

                            val nextScreen = Intent(this@Res_SearchActivity, ResSelectFlight::class.java)
                            nextScreen.putExtras(bundle)
                            this@Res_SearchActivity.startActivity(nextScreen)
                        })

                    },
                    Response.ErrorListener { error ->
                        System.out.print(error.message)
                        primerPlanoAlert(R.string.AlertaDatosIncompletosTitulo, R.string.AlertaDatosIncompletosMensaje)
                    })

                // Add the request to the RequestQueue.
                queue.add(request)
                queue.start()

            }
        }
        t.start()
    }


    /**
     * Sets ft and fades the return label, return field and plane icon: out for one-way, in for
     * round trip. Each view's alpha is set to the starting value first, so the 500 ms fade always
     * runs the full range, even if the views were already at the target alpha. dtdf2 is not
     * changed here.
     */
    fun setFlightType(flType: TipoVueloKIU) {
        val returnLabel = findViewById<TextView>(R.id.returnLabel)
        val vueltaField = findViewById<EditText>(R.id.vueltaTextView)
        val dateLabels = findViewById<ImageView>(R.id.datesPlaneIcon)
        when (flType) {
            TipoVueloKIU.OneWay -> {
                availableflightsReq.ft = TipoVueloKIU.OneWay
                returnLabel.alpha = 1f
                vueltaField.alpha = 1f
                dateLabels.alpha = 1f
                returnLabel.animate().alpha(0f).setDuration(500)
                vueltaField.animate().alpha(0f).setDuration(500)
                dateLabels.animate().alpha(0f).setDuration(500)
            }
            TipoVueloKIU.Roundtrip -> {
                availableflightsReq.ft = TipoVueloKIU.Roundtrip
                returnLabel.alpha = 0f
                vueltaField.alpha = 0f
                dateLabels.alpha = 0f
                returnLabel.animate().alpha(1f).setDuration(500)
                vueltaField.animate().alpha(1f).setDuration(500)
                dateLabels.animate().alpha(1f).setDuration(500)
            }
            else -> {}
        }
    }

    /**
     * Applies a change of op (+1 or -1) to one passenger type, and returns false without changing
     * anything if the result would be negative or the total would exceed maxPassengerCount. Adult
     * and infant changes keep infants at or below adults by moving the other count in the same
     * direction.
     */
    fun validatePassengerCount(tipo: TipoPasajeroAPP, op: Int) : Boolean {
        return when (tipo) {
            TipoPasajeroAPP.ADT -> {
                val tempAdt = availableflightsReq.adt + op
                var tempInf = availableflightsReq.inf;
                // Removing an adult when adults would fall below infants also removes an infant.
                // For example, 2 adults and 2 infants become 1 and 1.
                if (tempAdt < tempInf)
                    tempInf = tempInf + op;
                if (tempAdt < 0 || tempAdt + availableflightsReq.cnn + tempInf > availableflightsReq.maxPassengerCount) return false
                //If all passed, assign auxiliar value into real object
                availableflightsReq.adt = tempAdt
                availableflightsReq.inf = tempInf
                return true

            }
            // Children do not depend on the other types, so only their own floor of 0 and the
            // total cap apply.
            TipoPasajeroAPP.CNN -> {
                val tempCnn = availableflightsReq.cnn + op
                if (tempCnn < 0 || tempCnn + availableflightsReq.adt + availableflightsReq.inf > availableflightsReq.maxPassengerCount) return false
                //If all passed, assign auxiliar value into real object
                availableflightsReq.cnn = tempCnn
                return true
            }
            TipoPasajeroAPP.INF -> {
                val tempInf = availableflightsReq.inf + op;
                var tempAdt = availableflightsReq.adt;
                // Adding an infant beyond the adult count also adds an adult, and the total cap is
                // checked with both changes applied.
                if (tempInf > tempAdt)
                    tempAdt = tempAdt + op;
                if (tempInf < 0 || availableflightsReq.cnn + tempAdt + tempInf > availableflightsReq.maxPassengerCount) return false
                //If all passed, assign auxiliar value into real object
                availableflightsReq.inf = tempInf
                availableflightsReq.adt = tempAdt
                return true

            }
        }
    }

    /**
     * Keeps the search button's look and enabled state in step with dataIsValid. It is called
     * after passenger changes and date picks.
     */
    fun validate() {
        val searchBtn: Button = findViewById(R.id.buscar_btn)
        if (dataIsValid()) {
            searchBtn.setBackgroundResource(R.drawable.rounded_validblue_view);
            searchBtn.isEnabled = true
        } else {
            searchBtn.setBackgroundResource(R.drawable.rounded_lightgrey_view);
            searchBtn.isEnabled = false
        }
    }

    /**
     * Requires origin, destination and both date strings to be non-empty, and at least one
     * passenger. For a one-way trip, dtdf2 is filled with today's date so that this check can
     * pass.
     */
    fun dataIsValid(): Boolean {
        return (
                availableflightsReq.o != "" && availableflightsReq.d != "" && availableflightsReq.dtdf1 != "" && availableflightsReq.dtdf2 != "" && (availableflightsReq.adt + availableflightsReq.cnn + availableflightsReq.inf) > 0
                )
    }


    /**
     * A cancelled calendar leaves the dates and availableflightsReq unchanged.
     */
    override fun onCancelled() {

    }

    /**
     * Receives the calendar result. The hours and minutes are ignored, and only the date part is
     * stored.
     */
    override fun onDataSelected(firstDate: Calendar?, secondDate: Calendar?, hours: Int, minutes: Int) {
        val idaTextView = findViewById<EditText>(R.id.idaTextView)
        val vueltaTextView = findViewById<EditText>(R.id.vueltaTextView)

        // The fields show dates as dd/MM/yy, while the request stores yyyy-MM-dd, the form that
        // the promo checks and the server path use.
        val formatter = SimpleDateFormat("dd/MM/yy")
        val formatter2 = SimpleDateFormat("yyyy-MM-dd");
        // A null first date leaves dtdf1 and the departure field as they were.
        if (firstDate != null){
            idaTextView.setText(formatter.format(firstDate.time))
            availableflightsReq.dtdf1 = formatter2.format(firstDate.time).toString()
            availableflightsReq.dtdf1_date = firstDate.time

        }
        if (secondDate != null){
            vueltaTextView.setText(formatter.format(secondDate.time))
            availableflightsReq.dtdf2 = formatter2.format(secondDate.time)
            availableflightsReq.dtdf2_date = secondDate.time
        } else if (availableflightsReq.ft == TipoVueloKIU.OneWay) {
            // A one-way search has no second date, so dtdf2 is set to today. dataIsValid needs
            // dtdf2 non-empty; the promo checks leave this date out for one-way trips. For a round
            // trip without a second date, dtdf2 keeps its previous value.
            availableflightsReq.dtdf2 = formatter2.format(Date())
            availableflightsReq.dtdf2_date = Date()
        }
        validate()
    }

    /**
     * Adds onAnimationEnd to ViewPropertyAnimator as a shortcut for setListener. It replaces any
     * listener already set on that animator, and it runs the given block when the animation ends.
     */
    inline fun ViewPropertyAnimator.onAnimationEnd(crossinline continuation: (Animator) -> Unit) {
        setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animator: Animator) {
                continuation(animator)
            }
        })
    }

    /**
     * Shows a dialog built from two string resources and stops the loading video. It posts to the
     * UI thread, so the network listeners and worker threads can all call it.
     */
    fun primerPlanoAlert(titulo: Int, mensaje: Int) {
        runOnUiThread(Runnable {
            findViewById<VideoView>(R.id.LoadingVideo).visibility = View.INVISIBLE
            findViewById<VideoView>(R.id.LoadingVideo).stopPlayback()
            AlertDialog.Builder(this@Res_SearchActivity)
                    .setTitle(titulo)
                    .setMessage(mensaje)
                    .show()
        })
    }

}
