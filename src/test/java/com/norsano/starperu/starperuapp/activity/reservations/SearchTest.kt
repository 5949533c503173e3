/*
 * Checks the search screen: its city lists, the calendar, the passenger counters, data validation,
 * promo-code answers and what reaches the outbound flights screen. The tests work it through
 * Booking's helpers and read results from the request the screen fills in (availableflightsReq) or
 * from the intent it fires. Counter rules are shown as traced counts, e.g. adults rising with
 * infants and a nine-passenger cap. Promo cases map each code the backend knows to the message
 * string the screen must show.
 */
package com.norsano.starperu.starperuapp.activity.reservations

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.norsano.starperu.starperuapp.R
import com.norsano.starperu.starperuapp.day
import com.norsano.starperu.starperuapp.message
import com.norsano.starperu.starperuapp.models.TipoPasajeroAPP
import com.norsano.starperu.starperuapp.models.TipoVueloKIU
import com.norsano.starperu.starperuapp.models.kiu.Itinerario.Itinerario
import com.norsano.starperu.starperuapp.models.kiu.KIU_Req_GetAvailableFlights
import com.norsano.starperu.starperuapp.nextStarted
import com.norsano.starperu.starperuapp.string
import com.norsano.starperu.starperuapp.waitFor
import com.norsano.starperu.starperuapp.waitForDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.DayOfWeek
import java.time.Duration
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class SearchTest {

    @Test
    fun searchFormSendsTheRouteDatesAndPassengersToTheOutboundFlights() {
        val search = openSearch()
        // The promo field arrives prefilled; openSearch already waited for it.
        assertEquals("VERANO", search.findViewById<EditText>(R.id.PromoCodeTextField).text.toString())
        search.tap(R.id.buscar_btn)
        // Searching with nothing chosen shows a toast and opens no screen.
        assertEquals(string(R.string.incomplete_data_dialog_message), ShadowToast.getTextOfLatestToast())

        // choose returns the listed names: five origins, and the destinations below leave out the
        // chosen origin.
        assertEquals(listOf("Lima", "Cusco", "Arequipa", "Iquitos", "Tarapoto"), search.choose(R.id.originTextField, "Lima"))
        waitFor("the destinations") { search.destinationsInfo.isNotEmpty() }
        assertEquals(listOf("Cusco", "Arequipa", "Iquitos", "Tarapoto"), search.choose(R.id.destinationTextField, "Cusco"))

        // Round trip: the calendar takes a first and a last date.
        val out = day(DayOfWeek.WEDNESDAY)
        search.pickDates(out, out.plusDays(4))
        // Dates are stored as LocalDate.toString gives them, year-month-day.
        assertEquals(out.toString(), search.availableflightsReq.dtdf1)
        assertEquals(out.plusDays(4).toString(), search.availableflightsReq.dtdf2)
        assertTrue(search.findViewById<Button>(R.id.buscar_btn).isEnabled)

        // One way: the return field fades and the calendar takes one date; the return becomes today.
        search.tap(R.id.r_oneway_button)
        // The clock runs 600 ms ahead so the fade of the return field is done before its alpha is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(0f, search.findViewById<TextView>(R.id.vueltaTextView).alpha)
        search.pickDates(out.plusDays(1))
        assertEquals(TipoVueloKIU.OneWay, search.availableflightsReq.ft)
        assertEquals(out.plusDays(1).toString(), search.availableflightsReq.dtdf1)
        // One way sets the return date to today instead of leaving it empty.
        assertEquals(LocalDate.now().toString(), search.availableflightsReq.dtdf2)

        // One tap each takes the counts from one adult and no child to two adults and one child,
        // as the request below shows.
        search.tap(R.id.adt_add)
        search.tap(R.id.cnn_add)
        search.findViewById<EditText>(R.id.PromoCodeTextField).setText("")
        search.tap(R.id.buscar_btn)
        val flights = nextStarted("the outbound flights")
        assertEquals(ResSelectFlight::class.java.name, flights.component!!.className)
        val request = flights.getSerializableExtra("availableflightsReq") as KIU_Req_GetAvailableFlights
        assertEquals(listOf("LIM", "CUZ", 2, 1, 0), listOf(request.o, request.d, request.adt, request.cnn, request.inf))
        val itinerary = Gson().fromJson(flights.getStringExtra("itinerario"), Itinerario::class.java)
        // This route and day list two outbound flights, XA101 and XA103.
        assertEquals(listOf("XA101", "XA103"), itinerary.vuelosIda.map { it.codigoVuelo })
        // An empty promo field sends no promoCode extra.
        assertFalse(flights.hasExtra("promoCode"))
    }

    @Test
    fun passengerCountsKeepTheirLimitsAndSearchNeedsCompleteData() {
        val search = openSearch()
        val req = search.availableflightsReq
        fun counts() = listOf(req.adt, req.cnn, req.inf)

        // An infant beyond the adults brings an adult along; an adult removed below the infants
        // takes an infant along; removing an infant leaves the adults.
        search.tap(R.id.inf_add, 2)
        assertEquals(listOf(2, 0, 2), counts())
        assertEquals("2", search.findViewById<TextView>(R.id.adt_count_label).text)
        // Removing an adult from 2 leaves 1, under the 2 infants, so infants drop to 1 as well.
        search.tap(R.id.adt_take)
        assertEquals(listOf(1, 0, 1), counts())
        search.tap(R.id.inf_take)
        assertEquals(listOf(1, 0, 0), counts())
        // These taps start at zero and must leave the counts where they are.
        search.tap(R.id.inf_take)
        search.tap(R.id.cnn_take)
        assertEquals("no count goes below zero", listOf(1, 0, 0), counts())

        // Nine passengers at most: a change past it is refused whoever it adds.
        search.tap(R.id.adt_add, 4)
        search.tap(R.id.cnn_add, 3)
        search.tap(R.id.inf_add)
        assertEquals(listOf(5, 3, 1), counts())
        // Each further add is refused, whether it is a child, an adult or an infant.
        search.tap(R.id.cnn_add)
        search.tap(R.id.adt_add)
        search.tap(R.id.inf_add)
        assertEquals(listOf(5, 3, 1), counts())
        assertEquals("3", search.findViewById<TextView>(R.id.cnn_count_label).text)
        // validatePassengerCount can be asked directly, and at this state it refuses 5 infants.
        assertFalse(search.validatePassengerCount(TipoPasajeroAPP.INF, 5))

        // dataIsValid: route, both dates and at least one passenger.
        assertFalse(search.dataIsValid())
        // Origin, destination and outbound date alone are not enough.
        req.o = "LIM"; req.d = "CUZ"; req.dtdf1 = "2030-01-01"
        assertFalse("no return date", search.dataIsValid())
        req.dtdf2 = "2030-01-05"
        assertTrue(search.dataIsValid())
        // With every count at zero, the data is invalid even though the route and dates are set.
        req.adt = 0; req.cnn = 0; req.inf = 0
        assertFalse("no passenger", search.dataIsValid())
    }

    @Test
    fun aSearchTheServerRefusesShowsTheIncompleteDataAlert() {
        val search = openSearch()
        // dtdf1 is not in the year-month-day form; the server refuses the search.
        search.availableflightsReq.apply { o = "LIM"; d = "CUZ"; dtdf1 = "15/01/2030"; dtdf2 = "2030-01-20" }
        // getFlights is called directly, skipping the form's own checks, so the refusal comes from
        // the server's answer.
        search.getFlights()
        assertEquals(string(R.string.AlertaDatosIncompletosMensaje), waitForDialog("the alert").message())
    }

    @Test
    fun eachPromoCodeCheckShowsItsOwnMessage() {
        val search = openSearch()
        search.choose(R.id.originTextField, "Lima")
        waitFor("the destinations") { search.destinationsInfo.isNotEmpty() }
        search.choose(R.id.destinationTextField, "Cusco")
        val out = day(DayOfWeek.MONDAY)
        search.pickDates(out, out.plusDays(2))
        // Each code is paired with the message it must bring; two codes share message 5.
        val cases = listOf(
            "NOEXISTE" to R.string.AlertaPromoCodeMensaje9, "PAUSADO" to R.string.AlertaPromoCodeMensaje5,
            "USADO1" to R.string.AlertaPromoCodeMensaje5, "VENCIDO" to R.string.AlertaPromoCodeMensaje6,
            "NAVIDAD20" to R.string.AlertaPromoCodeMensaje4, "SELVA" to R.string.AlertaPromoCodeMensaje3,
            "SOLOIDA" to R.string.AlertaPromoCodeMensaje2)
        for ((code, message) in cases) {
            search.findViewById<EditText>(R.id.PromoCodeTextField).setText(code)
            search.tap(R.id.buscar_btn)
            // The dialog is dismissed before the next code, so the wait matches a new dialog even
            // when two codes share a message.
            val dialog = waitForDialog(code) { it.message() == string(message) }
            dialog.dismiss()
        }
        // Cleared after a refused code, the field searches without any promo.
        search.findViewById<EditText>(R.id.PromoCodeTextField).setText("")
        search.tap(R.id.buscar_btn)
        assertFalse(nextStarted("the outbound flights").hasExtra("promoCode"))
    }

    @Test
    fun aValidPromoCodeSearchesAndTheFaresShowItsDiscount() {
        val flights = search("Lima", "Cusco", day(DayOfWeek.TUESDAY), promo = "VERANO")
        // The flights screen keeps the promo and the details it got for it.
        assertTrue(flights.hasPromoCode)
        assertEquals("VERANO", flights.promoInfo.codigo)
        val table = flights.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.TableView)
        val row = table.row("XA101")
        // Simple (S) and Extra (M) are promo classes on this route: 20% off, the old price struck.
        assertEquals("$63.20", row.text(R.id.SimplePriceButton))
        assertEquals("$79.00", row.text(R.id.SimplePriceButtonDscto))
        assertEquals("$87.20", row.text(R.id.ExtraPriceButton))
        // Full is not a promo class here: its price is whole and its struck price is hidden.
        assertEquals("$159.00", row.text(R.id.FullPriceButton))
        assertEquals(android.view.View.GONE, row.findViewById<TextView>(R.id.FullPriceButtonDscto).visibility)
        // The cheapest fare shown is the cheapest promo class, discounted, over the Promo family.
        assertEquals("$63.20", row.text(R.id.CheapestPriceButton))
        assertNotEquals("$59.00", row.text(R.id.CheapestPriceButton))

        // A one-way trip inside a promo's travel window that starts after today keeps the promo,
        // on the search and on the next day's tab alike.
        val future = LocalDate.of(2098, 3, 5)
        // A one-way search on a date far ahead, with a promo whose window starts after today.
        val oneWay = search("Lima", "Cusco", future, promo = "FUTURO")
        assertTrue(oneWay.hasPromoCode)
        // Tapping the next day's tab reloads the flights, and the date label must then read the
        // next day.
        oneWay.findViewById<View>(R.id.layoutFechaPost).performClick()
        waitFor("the next day's flights") { oneWay.findViewById<TextView>(R.id.DateLabel).text == future.plusDays(1).toString() }
    }
}
