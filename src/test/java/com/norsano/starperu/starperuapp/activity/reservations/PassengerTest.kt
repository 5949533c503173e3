/*
 * Drives the reservation flow from the search screen through fare choice to the passenger details,
 * then checks the per-passenger forms, the country lists and the request that reaches payment.
 * toPassengers chains Booking's search helper, a fare pick on each leg and the summary screen;
 * Robolectric does not move between screens on its own, so each step takes the intent the last
 * screen fired with nextStarted and builds that activity with start. fillForms then types every
 * row so Continue can enable, and seatsLeft reads availability from the backend so a test can
 * compare seat counts before and after a booking. The tests rely on the backend's data: flights
 * XA101 out and XA102 back on the Lima–Cusco route, class S, and fourteen server countries.
 */
package com.norsano.starperu.starperuapp.activity.reservations

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.norsano.starperu.starperuapp.R
import com.norsano.starperu.starperuapp.activity.reservations.views.PassengerInfoCellAdapter
import com.norsano.starperu.starperuapp.backend
import com.norsano.starperu.starperuapp.day
import com.norsano.starperu.starperuapp.message
import com.norsano.starperu.starperuapp.models.kiu.Reserva
import com.norsano.starperu.starperuapp.models.kiu.SolicitudReserva.Flights
import com.norsano.starperu.starperuapp.models.kiu.SolicitudReserva.Passenger
import com.norsano.starperu.starperuapp.models.kiu.SolicitudReserva.PaxName
import com.norsano.starperu.starperuapp.models.kiu.SolicitudReserva.SolicitudReserva
import com.norsano.starperu.starperuapp.nextStarted
import com.norsano.starperu.starperuapp.noneStarted
import com.norsano.starperu.starperuapp.start
import com.norsano.starperu.starperuapp.string
import com.norsano.starperu.starperuapp.utilities.CountriesInfo
import com.norsano.starperu.starperuapp.utilities.CryptoFramework
import com.norsano.starperu.starperuapp.waitFor
import com.norsano.starperu.starperuapp.waitForDialog
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.DayOfWeek
import java.time.LocalDate

/** From the search to the passenger details, choosing one fare family on each leg. */
fun toPassengers(out: LocalDate, back: LocalDate? = null, family: Int = 2, adults: Int = 2, children: Int = 1,
                 infants: Int = 0, promo: String = ""): Res_PassengerInfo {
    // The route is fixed, so the rows picked below are XA101 out and XA102 back; the passenger
    // counts and promo go to the search form unchanged.
    val flights = search("Lima", "Cusco", out, back, adults, children, infants, promo)
    // family indexes pickFare's list from 1, so the default 2 taps the Simple fare and 1 taps
    // Promo.
    flights.findViewById<RecyclerView>(R.id.TableView).pickFare("XA101", family)
    flights.findViewById<Button>(R.id.ContinueButton).performClick()
    // Only a round trip passes through the return-flight screen; a one-way search goes from the
    // outbound flights straight to the fare summary.
    if (back != null) {
        // nextStarted must see the intent from the Continue tap just above, so these steps cannot
        // be reordered.
        val ret = start<ResSelectReturnFlight>(nextStarted("the return flights"))
        ret.findViewById<RecyclerView>(R.id.TableView).pickFare("XA102", family)
        ret.findViewById<Button>(R.id.ContinueButton).performClick()
    }
    val summary = start<ResSelectedFlights>(nextStarted("the fare summary"))
    summary.findViewById<Button>(R.id.ContinueButton).performClick()
    // The activity type for start comes from the declared return type, Res_PassengerInfo.
    return start(nextStarted("the passenger details"))
}

/**
 * index counts the RecyclerView's attached child views, so it matches a passenger position only
 * while every row is laid out.
 */
fun Res_PassengerInfo.form(index: Int): View = findViewById<RecyclerView>(R.id.TableView).getChildAt(index)

/** Types every passenger's names and document, and the first one's phone, mail and RUC. */
fun Res_PassengerInfo.fillForms() {
    // Four names cover the largest party these tests build; a fifth row would index past the list
    // and throw.
    val names = listOf("Ana", "Luis", "Sofia", "Mateo")
    // Each row gets a name, the shared surname and a document number ending in its index, so row 2
    // gets "45678902".
    for (i in 0 until findViewById<RecyclerView>(R.id.TableView).childCount) {
        form(i).findViewById<EditText>(R.id.NameTextField).setText(names[i])
        form(i).findViewById<EditText>(R.id.LastNameTextField).setText("Quispe")
        form(i).findViewById<EditText>(R.id.IdNumTextField).setText("4567890$i")
    }
    // Only the first form shows the contact fields (the first test sees the mail field gone on row
    // 1), so phone, mail and RUC are typed there alone.
    form(0).findViewById<EditText>(R.id.PhoneTextField).setText("987654321")
    form(0).findViewById<EditText>(R.id.MailTextField).setText("ana.quispe@correo.example")
    form(0).findViewById<EditText>(R.id.RucTextField).setText("20123456789")
}

/** Seats the stand-in has left in a class of a flight on that day. */
fun seatsLeft(flight: String, clase: String, day: LocalDate): Int {
    // Asks the backend for LIM to CUZ with both date parameters set to the same day, so one day's
    // flights come back.
    val itinerary = backend("api/Kiu/GetAvailableFlightsPerDay?o=LIM&d=CUZ&dtdf1=$day&dtdf2=$day&ft=0&adt=1&cnn=0&inf=0")
    // Only the outbound list is read, so the count is for the Lima to Cusco leg.
    val vuelos = itinerary.getJSONArray("vuelosIda")
    for (i in 0 until vuelos.length()) {
        val vuelo = vuelos.getJSONObject(i)
        if (vuelo.getString("codigoVuelo") != flight) continue
        val fares = vuelo.getJSONArray("tarifas")
        for (j in 0 until fares.length()) {
            // The first fare whose KIU class matches wins, and its seat availability is returned
            // as is.
            if (fares.getJSONObject(j).getString("claseKIU") == clase) return fares.getJSONObject(j).getInt("disponibilidadAsientos")
        }
    }
    // A flight or class that is not listed reads as zero, the same as a sold-out class.
    return 0
}

@RunWith(RobolectricTestRunner::class)
class PassengerTest {

    @Test
    fun oneFormPerPassengerWithPickersAndContinueOnceComplete() {
        val out = day(DayOfWeek.THURSDAY)
        val info = toPassengers(out, adults = 2, children = 1, infants = 1)
        val table = info.findViewById<RecyclerView>(R.id.TableView)
        // Rows bind after the screen starts, so the test waits for all four forms (2 adults, 1
        // child, 1 infant) before reading them.
        waitFor("the forms") { table.childCount == 4 }
        assertEquals(listOf("Pasajero 1", "Pasajero 2", "Pasajero 3", "Pasajero 4"),
            (0..3).map { info.form(it).text(R.id.PassengerOrderLabel) })
        // The request's pax list follows the counts in type order, adults first, and numbers
        // passengers from 1 in paxRph.
        assertEquals(listOf("ADT", "ADT", "CNN", "INF"), info.solicitudReserva.pax!!.map { it.paxType })
        assertEquals(listOf(1, 2, 3, 4), info.solicitudReserva.pax!!.map { it.paxRph })
        assertEquals("XA101", info.findViewById<TextView>(R.id.DepartureFlightCodeLabel).text)
        // The total shows a dollar sign and two decimals, so a tarifaTotal of 126.4 reads
        // "$126.40".
        assertEquals(info.findViewById<TextView>(R.id.TotalPriceLabel).text, "$" + "%.2f".format(info.cotizacion.tarifaTotal))
        assertEquals(View.VISIBLE, info.form(0).findViewById<View>(R.id.MailTextField).visibility)
        assertEquals(View.GONE, info.form(1).findViewById<View>(R.id.MailTextField).visibility)

        // Choosing a document type writes its code into that passenger's request entry,
        // "Pasaporte" becoming "PP".
        pick(info.form(1).findViewById(R.id.IdTextField), "Pasaporte")
        assertEquals("PP", info.solicitudReserva.pax!![1].paxDocument!!.docType)

        // A name with a character outside letters, digits and space is refused, not kept.
        info.form(2).findViewById<EditText>(R.id.NameTextField).setText("José")
        // The Spanish alert is matched by a fragment of its message, and it must still be showing.
        assertTrue(waitForDialog("the special characters") { it.message().contains("caractéres no permitidos") }.isShowing)
        assertEquals("", info.solicitudReserva.pax!![2].paxName!!.givenName)

        val continueButton = info.findViewById<Button>(R.id.ContinueButton)
        // fillForms types all four rows, including the one whose name was refused above.
        info.fillForms()
        info.form(3).findViewById<EditText>(R.id.LastNameTextField).setText("")
        assertTrue(continueButton.isEnabled)

        // A row bound again to another passenger leaves the first one's data and contact fields alone.
        val holder = info.adapter!!.onCreateViewHolder(table, 0)
        // Binding one new holder to position 0 and then to 1 is what a recycled row goes through;
        // edits through it must then reach passenger 2 only.
        info.adapter!!.onBindViewHolder(holder, 0)
        info.adapter!!.onBindViewHolder(holder, 1)
        assertEquals(View.GONE, holder.itemView.findViewById<View>(R.id.MailTextField).visibility)
        holder.itemView.findViewById<EditText>(R.id.NameTextField).setText("Luisa")
        assertEquals(listOf("Ana", "Luisa"), info.solicitudReserva.pax!!.take(2).map { it.paxName!!.givenName })
    }

    @Test
    fun theBuiltInCountriesGiveEachCountryOneCodeAndDialingCode() {
        // A country name may appear in several entries, but all of them must carry one code and
        // dialing-code pair; the name is the failure message.
        val byName = CountriesInfo().info.groupBy { it.nombre_pais }
        for ((name, entries) in byName) {
            assertEquals(name, 1, entries.map { it.codigo_pais to it.ddi }.distinct().size)
        }
        // Dialing codes are read from the first entry under each name.
        assertEquals(listOf("54", "591", "593", "297"), listOf("ARGENTINA", "BOLIVIA", "ECUADOR", "ARUBA").map { byName[it]!![0].ddi })
    }

    @Test
    fun continueWaitsForEveryNameDocumentAndTheFirstPassengersContact() {
        val info = toPassengers(day(DayOfWeek.THURSDAY), adults = 1, children = 1)
        // One adult and one child give two forms; only the first has contact fields.
        waitFor("the forms") { info.findViewById<RecyclerView>(R.id.TableView).childCount == 2 }
        val continueButton = info.findViewById<Button>(R.id.ContinueButton)
        info.form(0).findViewById<EditText>(R.id.NameTextField).setText("Ana")
        info.form(0).findViewById<EditText>(R.id.LastNameTextField).setText("Quispe")
        info.form(0).findViewById<EditText>(R.id.IdNumTextField).setText("45678901")
        info.form(0).findViewById<EditText>(R.id.PhoneTextField).setText("987654321")
        info.form(0).findViewById<EditText>(R.id.MailTextField).setText("ana@correo.example")
        // The first passenger is complete, yet Continue stays off while any other row is empty.
        assertFalse("the child has no data", continueButton.isEnabled)
        info.form(1).findViewById<EditText>(R.id.NameTextField).setText("Luis")
        info.form(1).findViewById<EditText>(R.id.LastNameTextField).setText("Quispe")
        // Name and surname are not enough; a document number is needed too.
        assertFalse("the child has no document", continueButton.isEnabled)
        info.form(1).findViewById<EditText>(R.id.IdNumTextField).setText("45678902")
        assertTrue(continueButton.isEnabled)
    }

    @Test
    fun theNationalityPickerListsTheServersCountriesSortedByName() {
        val info = toPassengers(day(DayOfWeek.THURSDAY), adults = 1, children = 0)
        // The country list arrives from the server after the screen opens, so the test waits for
        // its fourteen entries.
        waitFor("the server's countries") { info.countries.size == 14 }
        // The list is sorted by country name before it is shown.
        assertEquals(listOf("Argentina", "Bolivia", "Brazil"), info.countries.take(3).map { it.nombre_pais })
        assertEquals(listOf("PE", "51"), info.countries.first { it.nombre_pais == "Peru" }.let { listOf(it.codigo_pais, it.ddi) })
        // List items read as name and dialing code; choosing one sets the passenger's address
        // country and phone area code.
        pick(info.form(0).findViewById(R.id.NationalityTextField), "Chile (56)")
        assertEquals(listOf("CL", "56"), info.solicitudReserva.pax!![0].let { listOf(it.paxAddress!!.country, it.paxPhone!!.areaCode) })
    }

    @Test
    fun oneWayReservationTakesTheSeatsAndOpensPayment() {
        val out = day(DayOfWeek.THURSDAY, weeksLater = 1)
        // Class S is the Simple family that toPassengers picks by default; the count is read
        // before any booking on this day.
        val before = seatsLeft("XA101", "S", out)
        val info = toPassengers(out, adults = 2, children = 1)
        waitFor("the forms") { info.findViewById<RecyclerView>(R.id.TableView).childCount == 3 }
        info.fillForms()
        info.findViewById<Button>(R.id.ContinueButton).performClick()

        // Continue books the request and, once it succeeds, fires the payment intent carrying the
        // reservation and the request as JSON extras.
        val payment = nextStarted("the payment screen")
        assertEquals(ResPayment::class.java.name, payment.component!!.className)
        val reserva = Gson().fromJson(payment.getStringExtra("reserva"), Reserva::class.java)
        // The reservation code is six capital letters, and the order code ends in "_" plus that
        // code, e.g. "123456_ABCDEF".
        assertTrue(reserva.codigoReserva.matches(Regex("[A-Z]{6}")))
        assertTrue(reserva.codigoOrden.endsWith("_" + reserva.codigoReserva))
        val sent = Gson().fromJson(payment.getStringExtra("solicitudReserva"), SolicitudReserva::class.java)
        assertEquals("20123456789", sent.ruc)
        assertEquals(listOf("Ana", "Luis", "Sofia"), sent.pax!!.map { it.paxName!!.givenName })
        // Two adults and a child take three seats, so the count must drop by exactly three.
        assertEquals("the stand-in seated 2 adults and a child", before - 3, seatsLeft("XA101", "S", out))
    }

    @Test
    fun roundTripReservationSendsBothFlightsAndThePromo() {
        val out = day(DayOfWeek.MONDAY, weeksLater = 1)
        // The return is three days after the outbound date, and the promo is typed into the search
        // form.
        val info = toPassengers(out, out.plusDays(3), adults = 2, children = 1, promo = "VERANO")
        waitFor("the forms") { info.findViewById<RecyclerView>(R.id.TableView).childCount == 3 }
        info.fillForms()
        info.findViewById<Button>(R.id.ContinueButton).performClick()

        val payment = nextStarted("the payment screen")
        val sent = Gson().fromJson(payment.getStringExtra("solicitudReserva"), SolicitudReserva::class.java)
        // Each leg reads as flight number, origin-destination and class; the return leg reverses
        // the route.
        assertEquals(listOf("XA101 LIM-CUZ S", "XA102 CUZ-LIM S"),
            sent.flights!!.map { "${it.flightNumber} ${it.originIata}-${it.destinationIata} ${it.flightClass}" })
        // The promo extra is only checked to contain the code.
        assertTrue(payment.getStringExtra("promoCode")!!.contains("VERANO"))
    }

    @Test
    fun aReservationWithoutSeatsShowsItsDialog() {
        val out = day(DayOfWeek.THURSDAY, weeksLater = 2)
        // family 1 picks the Promo fare, the class the direct booking below uses up.
        val info = toPassengers(out, family = 1, adults = 2, children = 1)
        waitFor("the forms") { info.findViewById<RecyclerView>(R.id.TableView).childCount == 3 }
        // Someone else takes the Promo seats meanwhile: two are left for three passengers.
        val other = JSONObject(Gson().toJson(info.solicitudReserva)).put("pax", org.json.JSONArray()
            .put(JSONObject().put("paxType", "ADT").put("paxName", JSONObject().put("givenName", "Otro").put("surName", "Cliente")))
            .put(JSONObject().put("paxType", "ADT").put("paxName", JSONObject().put("givenName", "Otra").put("surName", "Cliente"))))
        // The direct booking must answer result_code 1 before the app's own attempt is made.
        assertEquals(1, backend("api/Kiu/CreateReservation", other).getInt("result_code"))
        info.fillForms()
        info.findViewById<Button>(R.id.ContinueButton).performClick()

        // The app's booking is refused, and the dialog shows the reservation-generation error
        // string.
        assertEquals(string(R.string.AlertaErrorGeneracionReservaMensaje), waitForDialog("the refusal") {
            it.message() == string(R.string.AlertaErrorGeneracionReservaMensaje) }.message())
        // No next screen opens, and the passenger screen stays open.
        assertTrue(noneStarted())
        assertFalse(info.isFinishing)
    }

    @Test
    fun specialCharacterCheckAndTheEncryptedReservationJson() {
        // A ViewHolder around a bare View is enough to call validateNonSpecialCharacter directly,
        // with no adapter or list.
        val holder = PassengerInfoCellAdapter.ViewHolder(View(org.robolectric.RuntimeEnvironment.getApplication()))
        assertTrue(holder.validateNonSpecialCharacter("José"))
        assertTrue(holder.validateNonSpecialCharacter("Ana-María"))
        assertFalse(holder.validateNonSpecialCharacter("Ana Maria 2"))
        assertFalse(holder.validateNonSpecialCharacter(""))

        val request = SolicitudReserva()
        // Reading json throws NullPointerException until both flights and pax are set.
        assertThrows(NullPointerException::class.java) { request.json }
        request.flights = arrayOf(Flights().apply { flightNumber = "XA101"; flightClass = "S" })
        assertThrows(NullPointerException::class.java) { request.json }
        request.pax = arrayOf(Passenger().apply { paxType = "ADT"; paxRph = 1; paxName = PaxName().apply { givenName = "Ana" } })
        request.ruc = "20123456789"
        // json carries the encrypted payload under "data"; DecryptData turns it back into the
        // plain request for inspection.
        val plain = JSONObject(CryptoFramework.DecryptData(request.json.getString("data")))
        assertEquals("XA101", plain.getJSONArray("flights").getJSONObject(0).getString("flightNumber "))
        val pax = plain.getJSONArray("pax").getJSONObject(0)
        assertEquals(listOf("ADT", 1, "Ana"), listOf(pax.getString("paxType "), pax.getInt("paxRph "),
            pax.getJSONObject("paxName ").getString("givenName ")))
        // A passenger with no phone still gets a paxPhone object, just with no number in it.
        assertFalse("a missing phone sends an empty object", pax.getJSONObject("paxPhone ").has("number "))
        assertEquals("20123456789", plain.getString("ruc"))
    }
}
