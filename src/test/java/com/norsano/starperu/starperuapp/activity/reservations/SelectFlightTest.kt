/*
 * Robolectric tests drive the reservation flow from the outbound flight list through the return
 * list to the fare summary, checking what each screen shows and what it hands to the next. Each
 * test begins with search(...), which gives the outbound selection activity. Picking a fare fills
 * that activity's getQuotesReq, and Continue starts the next screen; nextStarted captures that
 * intent and start<...> launches it so the same checks can run there. Prices and totals are
 * compared as the displayed strings, so the rounding of IGV and TUUA matters to them. The last
 * test also checks the web booking form and the token dialog.
 */
package com.norsano.starperu.starperuapp.activity.reservations

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.norsano.starperu.starperuapp.R
import com.norsano.starperu.starperuapp.activity.Res_WebSearchActivity
import com.norsano.starperu.starperuapp.day
import com.norsano.starperu.starperuapp.message
import com.norsano.starperu.starperuapp.models.TipoVueloKIU
import com.norsano.starperu.starperuapp.models.kiu.Cotizacion.Cotizacion
import com.norsano.starperu.starperuapp.models.kiu.KIU_Req_GetAvailableFlights
import com.norsano.starperu.starperuapp.models.kiu.KIU_Req_GetQuote
import com.norsano.starperu.starperuapp.nextStarted
import com.norsano.starperu.starperuapp.start
import com.norsano.starperu.starperuapp.string
import com.norsano.starperu.starperuapp.title
import com.norsano.starperu.starperuapp.utilities.Comun
import com.norsano.starperu.starperuapp.waitFor
import com.norsano.starperu.starperuapp.waitForDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.DayOfWeek
import java.time.ZoneId
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SelectFlightTest {

    /**
     * Exact text of the conditions dialog after the second fare of XA103 is picked. Each condition
     * is preceded by a space and a line break, so any change in how the conditions are joined
     * breaks the first test.
     */
    private val terms2 = " \nTarifa no reembolsable. \nIncluye equipaje de mano de 10 kg. \nUn cambio de fecha con cargo."

    /**
     * Flight numbers of the rows the RecyclerView has laid out, in child order. It reads only
     * attached children, which is why callers wait on childCount or on this list before asserting.
     */
    private fun RecyclerView.flights() = (0 until childCount).map { getChildAt(it).text(R.id.FlightNumberLabel) }

    @Test
    fun outboundFareShowsItsPriceAndTermsAndQuotesIntoTheSummary() {
        val out = day(DayOfWeek.THURSDAY)
        val flights = search("Lima", "Cusco", out, adults = 2, children = 1)
        val table = flights.findViewById<RecyclerView>(R.id.TableView)
        // The rows bind only after the search answers, so the test waits until both Thursday
        // flights are laid out.
        waitFor("the rows") { table.childCount == 2 }
        assertEquals(listOf("XA101", "XA103"), table.flights())
        assertEquals("$59.00", table.row("XA101").text(R.id.CheapestPriceButton))
        assertEquals("$69.00", table.row("XA103").text(R.id.CheapestPriceButton))
        // Two adults and one child give 3 passengers.
        assertEquals("3 Pasajeros", flights.findViewById<TextView>(R.id.PaxCountLabel).text)
        val continueButton = flights.findViewById<Button>(R.id.ContinueButton)
        // Continue starts disabled and is enabled by picking a fare.
        assertFalse(continueButton.isEnabled)

        // The second fare of XA103 costs $89.00, against the $69.00 of its cheapest button.
        table.pickFare("XA103", 2)
        assertEquals("$89.00", flights.findViewById<TextView>(R.id.FirstFlightSelectedPriceLabel).text)
        assertTrue(continueButton.isEnabled)

        flights.findViewById<Button>(R.id.ConditionsButton).performClick()
        val terms = waitForDialog("the terms") { it.title() == "Condiciones" }
        assertEquals(terms2, terms.message())
        terms.dismiss()

        continueButton.performClick()
        // The summary intent carries the quote request as a Serializable under getQuotesReq,
        // holding the picked flight, class S and the departure as date plus 09:40:00. The quote
        // itself travels as JSON under cotizacion, and a positive tarifaTotal shows it was fetched
        // before the screen started.
        val summary = nextStarted("the fare summary")
        assertEquals(ResSelectedFlights::class.java.name, summary.component!!.className)
        val quoteReq = summary.getSerializableExtra("getQuotesReq") as KIU_Req_GetQuote
        assertEquals(listOf("XA103", "S", "$out 09:40:00"),
            listOf(quoteReq.firstFlightNumber, quoteReq.firstFlightClass, quoteReq.firstFlightDepartureDT))
        assertTrue(Gson().fromJson(summary.getStringExtra("cotizacion"), Cotizacion::class.java).tarifaTotal > 0)
    }

    @Test
    fun dayTabsSearchTheNeighbouringDaysAndRecheckAHeldPromo() {
        val out = day(DayOfWeek.THURSDAY)
        val flights = search("Lima", "Cusco", out)
        val table = flights.findViewById<RecyclerView>(R.id.TableView)
        // The next-day tab is labelled with Comun's Spanish text of the following date, so the two
        // must agree.
        assertEquals(Comun().convertirFechaTexto(out.plusDays(1).toString()), flights.findViewById<TextView>(R.id.txtFechaPost).text)
        flights.findViewById<View>(R.id.layoutFechaPost).performClick()
        // DateLabel shows the ISO date being searched, which is how the test knows the tab
        // switched days.
        waitFor("Friday's flights") { flights.findViewById<TextView>(R.id.DateLabel).text == out.plusDays(1).toString() }
        // Friday has a third flight, XA105, so this list proves Friday's rows replaced Thursday's.
        waitFor("Friday's rows") { table.flights() == listOf("XA101", "XA103", "XA105") }
        flights.findViewById<View>(R.id.layoutFechaAnt).performClick()
        waitFor("Thursday's flights") { flights.findViewById<TextView>(R.id.DateLabel).text == out.toString() }

        // With a promo held, the new day is checked against it first.
        val promoFlights = search("Lima", "Cusco", out, promo = "VERANO")
        promoFlights.findViewById<View>(R.id.layoutFechaPost).performClick()
        waitFor("Friday's promo flights") { promoFlights.findViewById<TextView>(R.id.DateLabel).text == out.plusDays(1).toString() }
        // After the first step to Friday, the held promo's fecha_vuelo_retorno is set to that
        // Friday. The next step forward is then refused with AlertaPromoCodeMensaje4, and
        // DateLabel stays on Friday.
        promoFlights.promoInfo = promoFlights.promoInfo.copy(fecha_vuelo_retorno = out.plusDays(1).toString())
        promoFlights.findViewById<View>(R.id.layoutFechaPost).performClick()
        assertEquals(string(R.string.AlertaPromoCodeMensaje4), waitForDialog("the promo's dates") {
            it.message() == string(R.string.AlertaPromoCodeMensaje4) }.message())
        assertEquals(out.plusDays(1).toString(), promoFlights.findViewById<TextView>(R.id.DateLabel).text)
    }

    @Test
    fun noQuoteAndUnknownTermsShowTheirErrors() {
        val flights = search("Lima", "Cusco", day(DayOfWeek.THURSDAY))
        val table = flights.findViewById<RecyclerView>(R.id.TableView)
        table.pickFare("XA101", 1)
        // An unknown class Z makes the quote fail, so Continue shows the Error de cotización
        // dialog instead of starting the summary.
        flights.getQuotesReq.firstFlightClass = "Z"
        flights.findViewById<Button>(R.id.ContinueButton).performClick()
        waitForDialog("the quote error") { it.title() == "Error de cotización" }.dismiss()

        // Family 9 has no conditions, so the conditions button shows ErrorTermCond.
        flights.familiaSeleccionada = 9
        flights.findViewById<Button>(R.id.ConditionsButton).performClick()
        assertEquals(string(R.string.ErrorTermCond), waitForDialog("the terms error") {
            it.message() == string(R.string.ErrorTermCond) }.message())
    }

    @Test
    fun cheapestFareSendsTheFareItPricesAndARowShowsNoFareItsFlightLacks() {
        val flights = search("Lima", "Cusco", day(DayOfWeek.THURSDAY), promo = "VERANO")
        val table = flights.findViewById<RecyclerView>(R.id.TableView)
        // This reference is read after each click below, so the checks rely on the clicks updating
        // this same request object.
        val quote = flights.getQuotesReq
        // VERANO takes 20% off class S: the cheapest button prices Simple's 79.00 and sends Simple.
        assertEquals("$63.20", table.row("XA101").text(R.id.CheapestPriceButton))
        table.row("XA101").findViewById<View>(R.id.CheapestPriceButton).performClick()
        // The request holds the discounted price (79.00 × 0.80 = 63.20) in _firstFlightPrice and
        // the undiscounted 79.00 in _firstFlightPriceBase, and _hayPromo is true.
        assertEquals(listOf("S", "63.20", "79.00", true), listOf(quote.firstFlightClass,
            "%.2f".format(quote._firstFlightPrice), "%.2f".format(quote._firstFlightPriceBase), quote._hayPromo))

        // A promo whose classes this route lacks leaves the cheapest fare at its own price.
        flights.promoInfo = flights.promoInfo.copy(clases = "LIMAQP-S")
        // setTable rebinds the rows with the changed promo, and the new price shows up later,
        // hence the wait.
        flights.setTable()
        waitFor("the undiscounted cheapest fare") { table.row("XA101").text(R.id.CheapestPriceButton) == "$59.00" }
        table.row("XA101").findViewById<View>(R.id.CheapestPriceButton).performClick()
        // Without a usable promo, the lowest fare is class O at 59.00, and _hayPromo turns false.
        assertEquals(listOf("O", "59.00", false), listOf(quote.firstFlightClass, "%.2f".format(quote._firstFlightPrice), quote._hayPromo))

        // A row bound again to a flight without Promo and Simple fares shows and sends neither.
        val holder = flights.adapter!!.onCreateViewHolder(table, 0)
        val flight = flights.itinerario.vuelosIda.first { it.codigoVuelo == "XA103" }
        // The row reports its clicks to this delegate, so it is pointed at the activity before
        // binding.
        holder.selectFlightsDelegate = flights
        holder.bindItems(flight, "LIM", "CUZ", "", "")
        // Binding the full flight first and then a copy that keeps only families with ordenFamilia
        // above 2 checks that a reused row clears the Promo and Simple prices it showed before.
        holder.bindItems(flight.copy(tarifas = flight.tarifas.filter { it.ordenFamilia > 2 }), "LIM", "CUZ", "", "")
        assertEquals(listOf(false, "-", false, "-"), listOf(holder.promoPriceButton.isEnabled, holder.promoPriceButton.text,
            holder.simplePriceLayout.isEnabled, holder.simplePriceButton.text))
        // The click leaves firstFlightClass at the O set by the earlier cheapest click.
        holder.simplePriceLayout.performClick()
        assertEquals("O", quote.firstFlightClass)
    }

    @Test
    fun aReturnRowBoundAgainShowsNoFareItsFlightLacks() {
        val out = day(DayOfWeek.MONDAY, 1)
        val flights = search("Lima", "Cusco", out, out.plusDays(3))
        flights.findViewById<RecyclerView>(R.id.TableView).pickFare("XA101", 1)
        flights.findViewById<Button>(R.id.ContinueButton).performClick()
        val ret = start<ResSelectReturnFlight>(nextStarted("the return flights"))
        val table = ret.findViewById<RecyclerView>(R.id.TableView)
        // A fare on XA102 is picked first, so secondFlightClass already holds a class that the
        // stripped row must not overwrite.
        table.pickFare("XA102", 1)

        // A row bound again to a flight without Promo and Simple fares shows and sends neither.
        val holder = ret.adapter!!.onCreateViewHolder(table, 0)
        val flight = ret.itinerario.vuelosRetorno.first { it.codigoVuelo == "XA104" }
        holder.selectFlightsDelegate = ret
        holder.bindItems(flight, "CUZ", "LIM", "", "", false)
        holder.bindItems(flight.copy(tarifas = flight.tarifas.filter { it.ordenFamilia > 2 }), "CUZ", "LIM", "", "", false)
        assertEquals(listOf(false, "-", false, "-"), listOf(holder.PromoPriceButton.isEnabled, holder.PromoPriceButton.text,
            holder.SimplePriceLayout.isEnabled, holder.SimplePriceButton.text))
        holder.SimplePriceLayout.performClick()
        // The class is still the O from the fare picked on XA102.
        assertEquals("O", ret.getQuotesReq.secondFlightClass)
    }

    @Test
    fun roundTripPicksTheReturnFareAndQuotesBothLegs() {
        val out = day(DayOfWeek.MONDAY)
        val back = out.plusDays(4)
        val flights = search("Lima", "Cusco", out, back)
        // Fare 2 on XA101 is Simple at 79.00, and the return screen repeats that price as the
        // first leg's.
        flights.findViewById<RecyclerView>(R.id.TableView).pickFare("XA101", 2)
        flights.findViewById<Button>(R.id.ContinueButton).performClick()
        val ret = start<ResSelectReturnFlight>(nextStarted("the return flights"))

        val table = ret.findViewById<RecyclerView>(R.id.TableView)
        // The return list searches CUZ to LIM and has three flights.
        waitFor("the return rows") { table.flights() == listOf("XA102", "XA104", "XA106") }
        assertEquals("CUZ", ret.findViewById<TextView>(R.id.origenTextView).text)
        assertEquals("$79.00", ret.findViewById<TextView>(R.id.FirstFlightSelectedPriceLabel).text)
        // With the return four days after departure, the previous-day image is gone; with a
        // same-day return it shows, as in the next test but one.
        assertEquals(View.GONE, ret.findViewById<ImageView>(R.id.imgFechaAnt).visibility)
        table.pickFare("XA106", 3)
        assertEquals("$95.00", ret.findViewById<TextView>(R.id.SecondFlightSelectedPriceLabel).text)
        // The total adds both legs: 79.00 + 95.00 = 174.00.
        assertEquals("$174.00", ret.findViewById<TextView>(R.id.TotalFlightSelectedPriceLabel).text)
        assertTrue(ret.findViewById<Button>(R.id.ContinueButton).isEnabled)
        ret.findViewById<Button>(R.id.ConditionsButton).performClick()
        waitForDialog("the terms") { it.title() == "Condiciones" }.dismiss()

        ret.findViewById<Button>(R.id.ContinueButton).performClick()
        val summary = start<ResSelectedFlights>(nextStarted("the fare summary"))
        assertEquals("XA101", summary.findViewById<TextView>(R.id.DepartureFlightCodeLabel).text)
        assertEquals("XA106", summary.findViewById<TextView>(R.id.ArrivalFlightCodeLabel).text)
        assertEquals("CUZ", summary.findViewById<TextView>(R.id.ArrivalFlightOriginLabel).text)
        // XA106 has one stop, and ArrivalDataView is visible because there is a return leg; a
        // one-way summary keeps it INVISIBLE.
        assertEquals("1 escala", summary.findViewById<TextView>(R.id.ArrivalFlightStopsLabel).text)
        assertEquals(View.VISIBLE, summary.findViewById<View>(R.id.ArrivalDataView).visibility)
        // Simple 79 out, Extra 95 back: base 174, IGV 31.32, TUUA 2 x 8.50.
        assertEquals("$222.32", summary.findViewById<TextView>(R.id.TotalPriceLabel).text)
    }

    @Test
    fun returnDayTabsFollowTheDepartureAndAMissingQuoteShowsItsError() {
        val out = day(DayOfWeek.MONDAY)
        // The return date equals the departure date.
        val flights = search("Lima", "Cusco", out, out)
        flights.findViewById<RecyclerView>(R.id.TableView).pickFare("XA101", 1)
        flights.findViewById<Button>(R.id.ContinueButton).performClick()
        val ret = start<ResSelectReturnFlight>(nextStarted("the return flights"))

        // The day before the departure can't be chosen for the return.
        assertEquals(View.VISIBLE, ret.findViewById<ImageView>(R.id.imgFechaAnt).visibility)
        assertEquals(View.GONE, ret.findViewById<TextView>(R.id.txtPrecioFechaAnt).visibility)
        // The previous day would fall before departure, so this click is expected to change
        // nothing; the waitFor below sees only the step forward.
        ret.findViewById<View>(R.id.layoutFechaAnt).performClick()
        ret.findViewById<View>(R.id.layoutFechaPost).performClick()
        // Both the request's dtdf2 and DateLabel must move to Tuesday, so the tab changed the
        // request as well as the label.
        waitFor("Tuesday's return flights") { ret.availableflightsReq.dtdf2 == out.plusDays(1).toString() &&
            ret.findViewById<TextView>(R.id.DateLabel).text == out.plusDays(1).toString() }
        // Once the return is a day after departure, the previous day is allowed again and the
        // image hides.
        assertEquals(View.GONE, ret.findViewById<ImageView>(R.id.imgFechaAnt).visibility)

        val table = ret.findViewById<RecyclerView>(R.id.TableView)
        table.pickFare("XA104", 2)
        // An unknown class on the second leg makes the quote fail, and the return screen reports
        // it with the AlertaErrorCotizaMensaje message.
        ret.getQuotesReq.secondFlightClass = "Z"
        ret.findViewById<Button>(R.id.ContinueButton).performClick()
        assertEquals(string(R.string.AlertaErrorCotizaMensaje), waitForDialog("the quote error") {
            it.message() == string(R.string.AlertaErrorCotizaMensaje) }.message())
    }

    @Test
    fun fareSummaryShowsLegsFaresAndTaxesPerPassengerType() {
        val out = day(DayOfWeek.THURSDAY)
        val flights = search("Lima", "Cusco", out, adults = 2, children = 1, infants = 1)
        flights.findViewById<RecyclerView>(R.id.TableView).pickFare("XA101", 2)
        flights.findViewById<Button>(R.id.ContinueButton).performClick()
        val summary = start<ResSelectedFlights>(nextStarted("the fare summary"))

        fun label(id: Int) = summary.findViewById<TextView>(id).text.toString()
        assertEquals(listOf("LIM", "CUZ", out.toString(), "06:10", "07:35", "Directo", "1h 25m"),
            listOf(R.id.DepartureFlightOriginLabel, R.id.DepartureFlightDestinationLabel, R.id.DepartureFlightDateLabel,
                R.id.DepartureFlightDepartureHourLabel, R.id.DepartureFlightArrivalHourLabel,
                R.id.DepartureFlightStopsLabel, R.id.DepartureFlightDurationLabel).map(::label))
        assertEquals(View.INVISIBLE, summary.findViewById<View>(R.id.ArrivalDataView).visibility)
        // Simple is 79.00: adults pay all of it, children 75%, infants 10%, with IGV 18% and TUUA.
        assertEquals(listOf("2 Adultos", "$158.00", "$45.44"),
            listOf(label(R.id.ADTQtyLabel), label(R.id.ADTBaseFareAmountLabel), label(R.id.ADTTaxAmountLabel)))
        // Child: 75% of 79.00 is 59.25. Tax is 10.665 IGV plus 8.50 TUUA, which is 19.165, shown
        // as 19.17.
        assertEquals(listOf("1 Niños", "$59.25", "$19.17"),
            listOf(label(R.id.CNNQtyLabel), label(R.id.CNNBaseFareAmountLabel), label(R.id.CNNTaxAmountLabel)))
        // Infant: 10% of 79.00 is 7.90. Tax is the 18% IGV alone, 1.422, shown as 1.42, with no
        // TUUA.
        assertEquals(listOf("1 Infantes", "$7.90", "$1.42"),
            listOf(label(R.id.INFQtyLabel), label(R.id.INFBaseFareAmountLabel), label(R.id.INFTaxAmountLabel)))
        // 158.00 + 45.44 + 59.25 + 19.17 + 7.90 + 1.42 = 291.18.
        assertEquals("$291.18", label(R.id.TotalPriceLabel))

        summary.findViewById<TextView>(R.id.condicionesVenta).performClick()
        // Each conditions link starts an intent whose data is its page's URL.
        assertEquals("https://airline.example/es/condiciones-de-venta", nextStarted("the sale conditions").dataString)
        summary.findViewById<TextView>(R.id.condicionesTransp).performClick()
        assertEquals("https://airline.example/es/contrato-de-transporte", nextStarted("the transport conditions").dataString)
        summary.findViewById<Button>(R.id.ContinueButton).performClick()
        val passengers = nextStarted("the passenger details")
        assertEquals(Res_PassengerInfo::class.java.name, passengers.component!!.className)
        // No promo is held, so no promoCode extra is passed on.
        assertFalse(passengers.hasExtra("promoCode"))
    }

    @Test
    fun fareSummaryTakesTheHeldPromoOffTheBaseAndRecomputesIgv() {
        val flights = search("Lima", "Cusco", day(DayOfWeek.THURSDAY), promo = "VERANO")
        flights.findViewById<RecyclerView>(R.id.TableView).pickFare("XA101", 2)
        flights.findViewById<Button>(R.id.ContinueButton).performClick()
        val summary = start<ResSelectedFlights>(nextStarted("the fare summary"))
        // 79.00 less 20% is 63.20; IGV is 18% of that, 11.376; TUUA 8.50 stays.
        assertEquals("$63.20", summary.findViewById<TextView>(R.id.ADTBaseFareAmountLabel).text)
        // 11.376 IGV plus 8.50 TUUA is 19.876, shown as 19.88; the total is 63.20 + 19.88 = 83.08.
        assertEquals("$19.88", summary.findViewById<TextView>(R.id.ADTTaxAmountLabel).text)
        assertEquals("$83.08", summary.findViewById<TextView>(R.id.TotalPriceLabel).text)

        // A fare outside the promo's classes keeps its price.
        val full = search("Lima", "Cusco", day(DayOfWeek.THURSDAY), promo = "VERANO")
        full.findViewById<RecyclerView>(R.id.TableView).pickFare("XA101", 4)
        full.findViewById<Button>(R.id.ContinueButton).performClick()
        val fullSummary = start<ResSelectedFlights>(nextStarted("the fare summary"))
        // The fourth fare on XA101 has a class VERANO doesn't cover, so its 159.00 base is shown
        // undiscounted.
        assertEquals("$159.00", fullSummary.findViewById<TextView>(R.id.ADTBaseFareAmountLabel).text)
    }

    @Test
    fun webBookingFormPostsTheSearchAndTheTokenDialogShowsTheToken() {
        val request = KIU_Req_GetAvailableFlights().apply {
            o = "LIM"; d = "AQP"; adt = 2; cnn = 1; ft = TipoVueloKIU.OneWay
            // The date is taken at the start of the day in the system zone, so the form's
            // date_from formats as that same Friday.
            dtdf1_date = Date.from(day(DayOfWeek.FRIDAY).atStartOfDay(ZoneId.systemDefault()).toInstant())
        }
        val web = Robolectric.buildActivity(Res_WebSearchActivity::class.java,
            Intent().putExtra("availableflightsReq", request)).setup().get()
        // The activity writes the form into the WebView with loadData; Robolectric's shadow keeps
        // the last data loaded, and the test searches that for each field.
        val form = shadowOf(web.findViewById<WebView>(R.id.poWebView)).lastLoadData.data
        // OneWay appears as tipo_viaje 'O', and the date is written as dd-MM-yyyy.
        for (field in listOf("action='https://www.airline.example/PasarelaWeb/Booking1' method='post'",
                "name='origen' value='LIM'", "name='destino' value='AQP'", "name='cant_adultos' value='2'",
                "name='cant_ninos' value='1'", "name='tipo_viaje' value='O'",
                "name='date_from' value='${day(DayOfWeek.FRIDAY).let { "%02d-%02d-%d".format(it.dayOfMonth, it.monthValue, it.year) }}'")) {
            // Each field is its own assertion message, so a failure names the field that is
            // missing.
            assertTrue(field, form.contains(field))
        }

        val flights = search("Lima", "Cusco", day(DayOfWeek.THURSDAY))
        flights.showAlertDialogButtonClicked("tok-123")
        val dialog = waitForDialog("the token") { it.title() == "TOKEN" }
        assertEquals("tok-123", dialog.findViewById<EditText>(R.id.editTextXD).text.toString())
        // The cast to the androidx AlertDialog is needed to reach getButton for the positive
        // button.
        assertEquals("OK", (dialog as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).text)
    }
}
