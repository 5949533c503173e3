/*
 * Shows a summary of the chosen departure flight and optional return flight, with a fare breakdown
 * for each passenger type, before the user enters passenger details. onCreate reads the itinerary
 * and quote as JSON and the quote request as a Serializable from the launching intent. It may
 * apply a percentage promo discount to the quote in place, and it hides the return-flight views
 * for one-way trips. setView then fills the labels and logs an analytics event, and setDelegates
 * wires the navigation buttons. The quote forwarded to Res_PassengerInfo is the same object after
 * any discount, so later screens see the discounted prices.
 */
package com.norsano.starperu.starperuapp.activity.reservations

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.button.MaterialButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.norsano.starperu.starperuapp.R
import com.norsano.starperu.starperuapp.activity.home.MainActivity
import com.norsano.starperu.starperuapp.models.TipoVueloKIU
import com.norsano.starperu.starperuapp.models.kiu.Cotizacion.Cotizacion
import com.norsano.starperu.starperuapp.models.kiu.Itinerario.Itinerario
import com.norsano.starperu.starperuapp.models.kiu.KIU_Req_GetQuote
import com.norsano.starperu.starperuapp.models.promocode.DataPromo

/**
 * Holds the request, itinerary and quote for the whole screen; all three are assigned in onCreate
 * before setView, setDelegates or any click handler reads them.
 */
class ResSelectedFlights : AppCompatActivity() {
    lateinit var getQuotesReq: KIU_Req_GetQuote
    lateinit var itinerario: Itinerario
    lateinit var cotizacion: Cotizacion
    /**
     * Set only when a non-empty promoCode extra arrives; nothing else in this class reads it,
     * since the promo checks below use getQuotesReq._hayPromo.
     */
    var hasPromoCode = false
    /**
     * Initialized only when a promoCode extra is present; getDiscount and the continue handler
     * read it whenever _hayPromo is true.
     */
    private lateinit var promoInfo: DataPromo
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_res_selected_flights)

        // Obtain the FirebaseAnalytics instance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        firebaseAnalytics.setCurrentScreen(this, "Resumen Vuelos Seleccionados", "Res_SelectedFlightsVC")

        // Both objects are rebuilt from JSON strings that the previous screen put in the intent,
        // so they are fresh copies owned by this activity.
        itinerario = Gson().fromJson(intent.getStringExtra("itinerario"), Itinerario::class.java)
        cotizacion = Gson().fromJson(intent.getStringExtra("cotizacion"), Cotizacion::class.java)
        // Unlike the other two extras, the request travels as a Serializable; the cast fails if
        // the extra is absent.
        getQuotesReq = intent.getSerializableExtra("getQuotesReq") as KIU_Req_GetQuote

        // This is where we check if promoCode is not empty or null and we can apply the promotion to the pricing
        val promoCodeData = intent.getStringExtra("promoCode")
        // Catches both a missing extra and an empty string, so only real promo JSON reaches Gson.
        if (!promoCodeData.isNullOrEmpty()) {
            hasPromoCode = true
            promoInfo = Gson().fromJson(promoCodeData, DataPromo::class.java)
            // The discount is taken off the base fare, then the derived amounts are rebuilt from
            // the new base. For example, a base of 100 with monto 20 loses 20, giving 80; igvTotal
            // becomes 80 × 0.18 = 14.4, and tarifaTotal becomes 80 + 14.4 + tuuaTotal.
            cotizacion.tarifaBase = cotizacion.tarifaBase - this.getDiscount(cotizacion.tarifaBase)
            cotizacion.igvTotal = (cotizacion.tarifaBase * 0.18)
            cotizacion.tarifaTotal = (cotizacion.tarifaBase + cotizacion.igvTotal + cotizacion.tuuaTotal)
            // Each passenger-type line gets the same percentage cut and recalculated igvTotal; its
            // own tarifaTotal is not recomputed here.
            for (detalle in cotizacion.detalle) {
                detalle.tarifaBase = detalle.tarifaBase - this.getDiscount(detalle.tarifaBase)
                detalle.igvTotal = (detalle.tarifaBase * 0.18)
            }
        }

        // Hide Arrival Data View if the trip is OneWay
        if (getQuotesReq.ft === TipoVueloKIU.OneWay) {
            // INVISIBLE rather than GONE keeps the hidden views' space in the layout, so the
            // screen keeps its size.
            findViewById<View>(R.id.ArrivalDataView).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.retornoview).visibility = View.INVISIBLE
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

        // Set text to labels
        this.setView()

        // Set delegates
        this.setDelegates()

        // Condicones de venta
        this.findViewById<TextView>(R.id.condicionesVenta).setOnClickListener{
            this.terminosVenta()
        }

        // Condiciones de transporte
        this.findViewById<TextView>(R.id.condicionesTransp).setOnClickListener{
            this.terminosTransporte()
        }
    }
    /**
     * Opens the sales conditions page in whatever app handles ACTION_VIEW for the URI, usually a
     * browser.
     */
    fun terminosVenta(){
        val goTo = Intent(Intent.ACTION_VIEW, Uri.parse("https://airline.example/es/condiciones-de-venta"))
        startActivity(goTo)
    }
    fun terminosTransporte(){
        val goTo = Intent(Intent.ACTION_VIEW, Uri.parse("https://airline.example/es/contrato-de-transporte"))
        startActivity(goTo)
    }
    /**
     * Must run after the promo adjustment in onCreate, because the totals and per-type fares it
     * shows come from the already modified cotizacion.
     */
    fun setView() {
        // Continue button
        val continueBtn = findViewById<Button>(R.id.ContinueButton)
        // The button is enabled and given its active background here, on every call, regardless of
        // any earlier state.
        continueBtn.text = this.getText(R.string.TituloBotonContinuar)
        findViewById<Button>(R.id.ContinueButton).setBackgroundResource(R.drawable.rounded_validblue_view)
        findViewById<Button>(R.id.ContinueButton).isEnabled = true

        // Departure flight
        val originLabelFlight1 = findViewById<TextView>(R.id.DepartureFlightOriginLabel)
        originLabelFlight1.text = getQuotesReq.o
        val destinationLabelFlight1 = findViewById<TextView>(R.id.DepartureFlightDestinationLabel)
        destinationLabelFlight1.text = getQuotesReq.d
        val dateLabelFlight1 = findViewById<TextView>(R.id.DepartureFlightDateLabel)
        // Each departure label looks up the flight whose codigoVuelo matches firstFlightNumber;
        // first throws NoSuchElementException if vuelosIda has no such flight.
        dateLabelFlight1.text = itinerario.vuelosIda.first { it.codigoVuelo == getQuotesReq.firstFlightNumber }.fecha_Salida
        val code1 = findViewById<TextView>(R.id.DepartureFlightCodeLabel)
        code1.text = getQuotesReq.firstFlightNumber
        val depLabel1 = findViewById<TextView>(R.id.DepartureFlightDepartureHourLabel)
        depLabel1.text = itinerario.vuelosIda.first { it.codigoVuelo == getQuotesReq.firstFlightNumber }.hora_Salida
        val arrLabel1 = findViewById<TextView>(R.id.DepartureFlightArrivalHourLabel)
        arrLabel1.text = itinerario.vuelosIda.first { it.codigoVuelo == getQuotesReq.firstFlightNumber }.hora_Llegada
        val stopsLabel1 = findViewById<TextView>(R.id.DepartureFlightStopsLabel)
        // The stops label has three cases: 0 stops shows Directo, 1 uses the singular Escala
        // format, and any other count uses the plural Escalas format; for example, 2 stops formats
        // R.string.Escalas with 2.
        if (itinerario.vuelosIda.first { it.codigoVuelo == getQuotesReq.firstFlightNumber }.cantidadEscalas == 0) {
            stopsLabel1.text = this.getText(R.string.Directo)
        } else {
            val vuelo = itinerario.vuelosIda.first { it.codigoVuelo == getQuotesReq.firstFlightNumber }
            if (vuelo.cantidadEscalas == 1) {
                stopsLabel1.text = java.lang.String.format(this.getText(R.string.Escala).toString(), vuelo.cantidadEscalas)
            } else {
                stopsLabel1.text = java.lang.String.format(this.getText(R.string.Escalas).toString(), vuelo.cantidadEscalas)
            }
        }
        val durationLabelFlight1 = findViewById<TextView>(R.id.DepartureFlightDurationLabel)
        durationLabelFlight1.text = itinerario.vuelosIda.first { it.codigoVuelo == getQuotesReq.firstFlightNumber }.duracionVuelo

        // Return flight
        if (getQuotesReq.ft === TipoVueloKIU.Roundtrip) {
            findViewById<TextView>(R.id.ArrivalFlightOriginLabel).text = getQuotesReq.d
            findViewById<TextView>(R.id.ArrivalFlightDestinationLabel).text = getQuotesReq.o
            findViewById<TextView>(R.id.ArrivalFlightDateLabel).text = itinerario.vuelosRetorno.first { it.codigoVuelo == getQuotesReq.secondFlightNumber }.fecha_Salida
            findViewById<TextView>(R.id.ArrivalFlightCodeLabel).text = getQuotesReq.secondFlightNumber
            findViewById<TextView>(R.id.ArrivalFlightDepartureHourLabel).text = itinerario.vuelosRetorno.first { it.codigoVuelo == getQuotesReq.secondFlightNumber }.hora_Salida
            findViewById<TextView>(R.id.ArrivalFlightArrivalHourLabel).text = itinerario.vuelosRetorno.first { it.codigoVuelo == getQuotesReq.secondFlightNumber }.hora_Llegada

            // If flight is Direct in the Escala label we set Directo otherwise we set the number of escalas
            if (itinerario.vuelosRetorno.first{ it.codigoVuelo == getQuotesReq.secondFlightNumber }.cantidadEscalas == 0) {
                findViewById<TextView>(R.id.ArrivalFlightStopsLabel).text = this.getText(R.string.Directo)
            } else {
                val cantidadEscalas = itinerario.vuelosRetorno.first{ it.codigoVuelo == getQuotesReq.secondFlightNumber }.cantidadEscalas
                if (cantidadEscalas == 1) {
                    findViewById<TextView>(R.id.ArrivalFlightStopsLabel).text = java.lang.String.format(this.getText(R.string.Escala).toString(), cantidadEscalas)
                } else {
                    findViewById<TextView>(R.id.ArrivalFlightStopsLabel).text = java.lang.String.format(this.getText(R.string.Escalas).toString(), cantidadEscalas)
                }
            }
            findViewById<TextView>(R.id.ArrivalFlightDurationLabel).text = itinerario.vuelosRetorno.first { it.codigoVuelo == getQuotesReq.secondFlightNumber }.duracionVuelo
        }

        // Set payment view
        val totalPrice = findViewById<TextView>(R.id.TotalPriceLabel)
        // The total shown is cotizacion.tarifaTotal, which already includes any promo discount
        // applied in onCreate.
        totalPrice.text = java.lang.String.format(this.getText(R.string.double_formated_usd).toString(), cotizacion.tarifaTotal)

        // Set values
        var adtFare: Double = 0.0
        var cnnFare: Double = 0.0
        var infFare: Double = 0.0
        // Each detalle fills the label row for its tipoPasajero; a type other than ADT, CNN or INF
        // is skipped. If a type appears twice, its labels and fare are overwritten by the later
        // entry.
        for (detalle in cotizacion.detalle) {
            when (detalle.tipoPasajero) {
                "ADT" -> {
                    val adtQty = findViewById<TextView>(R.id.ADTQtyLabel)
                    adtQty.text = java.lang.String.format(this.getText(R.string.Adultos).toString(), detalle.cantidad)
                    val adtTax = findViewById<TextView>(R.id.ADTTaxAmountLabel)
                    // The tax column is the sum of igvTotal and tuuaTotal for that passenger type.
                    adtTax.text = java.lang.String.format(this.getText(R.string.double_formated_usd).toString(), detalle.igvTotal + detalle.tuuaTotal)
                    val adtFareLabel = findViewById<TextView>(R.id.ADTBaseFareAmountLabel)
                    adtFareLabel.text = java.lang.String.format(this.getText(R.string.double_formated_usd).toString(), detalle.tarifaBase)
                    adtFare = detalle.tarifaBase
                }
                "CNN" -> {
                    val cnnQty = findViewById<TextView>(R.id.CNNQtyLabel)
                    cnnQty.text = java.lang.String.format(this.getText(R.string.Niños).toString(), detalle.cantidad)
                    val cnnTax = findViewById<TextView>(R.id.CNNTaxAmountLabel)
                    cnnTax.text = java.lang.String.format(this.getText(R.string.double_formated_usd).toString(), detalle.igvTotal + detalle.tuuaTotal)
                    val cnnFareLabel = findViewById<TextView>(R.id.CNNBaseFareAmountLabel)
                    cnnFareLabel.text = java.lang.String.format(this.getText(R.string.double_formated_usd).toString(), detalle.tarifaBase)
                    cnnFare = detalle.tarifaBase
                }
                "INF" -> {
                    val infQty = findViewById<TextView>(R.id.INFQtyLabel)
                    infQty.text = java.lang.String.format(this.getText(R.string.Infantes).toString(), detalle.cantidad)
                    val infTax = findViewById<TextView>(R.id.INFTaxAmountLabel)
                    infTax.text = java.lang.String.format(this.getText(R.string.double_formated_usd).toString(), detalle.igvTotal + detalle.tuuaTotal)
                    val infFareLabel = findViewById<TextView>(R.id.INFBaseFareAmountLabel)
                    infFareLabel.text = java.lang.String.format(this.getText(R.string.double_formated_usd).toString(), detalle.tarifaBase)
                    infFare = detalle.tarifaBase
                }
            }
        }
        // Logs the quoted total and per-type base fares as strings, after any discount, under the
        // SP_UsuarioCotiza event.
        val mbundle = Bundle()
        mbundle.putString("tarifaTotal", cotizacion.tarifaTotal.toString())
        mbundle.putString("adt_base", adtFare.toString())
        mbundle.putString("cnn_base", cnnFare.toString())
        mbundle.putString("inf_base", infFare.toString())
        firebaseAnalytics.logEvent("SP_UsuarioCotiza",mbundle)
    }
    /**
     * Returns the amount to subtract, not the discounted price: total × monto / 100 when the
     * request's _hayPromo flag is set, otherwise 0.0. For example, total 250 with monto 10 returns
     * 25. The percentage is computed in Float before being widened, so results can differ slightly
     * from pure Double math.
     */
    fun getDiscount(total: Double) : Double {
        return if (getQuotesReq._hayPromo) { total * (promoInfo.monto.toFloat() / 100) } else { 0.0 }
    }
    /**
     * Registers the click handlers for the return-home and continue buttons; it reads the fields
     * only when a button is clicked.
     */
    fun setDelegates() {
        // returnHomeBtn
        val returnHomeBtn = findViewById<MaterialButton>(R.id.returnHomeBtn)
        returnHomeBtn.setOnClickListener{
            val mainIntent = Intent(this, MainActivity::class.java)
            // With CLEAR_TOP, if MainActivity is already in the task, the activities above it,
            // this one included, are closed instead of stacking a new home screen on top.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            this.startActivity(mainIntent)
        }
        // continueBtn
        val continueBtn = findViewById<Button>(R.id.ContinueButton)
        // Forwards the same extras this screen received, in the same formats: the request as
        // Serializable, and the itinerary and quote as JSON. The quote carries the discounted
        // values.
        continueBtn.setOnClickListener{
            val mbundle = Bundle()
            mbundle.putSerializable("getQuotesReq", getQuotesReq)
            mbundle.putString("itinerario", Gson().toJson(itinerario, Itinerario::class.java))
            mbundle.putString("cotizacion", Gson().toJson(cotizacion, Cotizacion::class.java))
            // The promo JSON is sent only when _hayPromo is set, which mirrors the condition
            // getDiscount uses.
            if (getQuotesReq._hayPromo) {
                mbundle.putString("promoCode", Gson().toJson(promoInfo, DataPromo::class.java))
            }
            val createNameTableIntent = Intent(this, Res_PassengerInfo::class.java)
            createNameTableIntent.putExtras(mbundle)
            this.startActivity(createNameTableIntent)
        }
    }
}
