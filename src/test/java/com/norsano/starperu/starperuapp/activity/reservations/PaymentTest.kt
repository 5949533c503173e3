/*
 * Takes a three-passenger one-way booking to the payment screen and checks each way to pay: by
 * card through PaidGateway, in cash and through online banking by the SafetyPay pages, plus the
 * alert when a step fails. toPayment repeats the passenger flow each time, so every test books a
 * new reservation. PaidGateway holds its answer between calls: a test sets a paid answer before
 * tapping the card button, and the @After hook resets it to unpaid so no answer carries into the
 * next test.
 */
package com.norsano.starperu.starperuapp.activity.reservations

import android.content.DialogInterface
import android.content.Intent
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.norsano.starperu.starperuapp.R
import com.norsano.starperu.starperuapp.activity.home.MainActivity
import com.norsano.starperu.starperuapp.day
import com.norsano.starperu.starperuapp.message
import com.norsano.starperu.starperuapp.models.kiu.Reserva
import com.norsano.starperu.starperuapp.nextStarted
import com.norsano.starperu.starperuapp.start
import com.norsano.starperu.starperuapp.title
import com.norsano.starperu.starperuapp.waitFor
import com.norsano.starperu.starperuapp.waitForDialog
import lib.visanet.com.pe.visanetlib.PaidGateway
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.time.DayOfWeek
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class PaymentTest {

    /**
     * The exact text the payment screen shows when a payment step fails; tests wait for a dialog
     * whose message equals it.
     */
    private val alert = "Se presentaron errores, por favor prueba creando la reserva nuevamente o llamando a nuestro Call Center."

    /**
     * Runs after every test, whatever answerPaid set.
     */
    @After
    fun unpaidAgain() = PaidGateway.answerUnpaid()

    /** A reservation made at the stand-in by hand, up to the payment screen. */
    private fun toPayment(): ResPayment {
        // fillForms types the first passenger's name, which the success screen shows.
        val info = toPassengers(day(DayOfWeek.SATURDAY), adults = 2, children = 1)
        waitFor("the forms") { info.findViewById<RecyclerView>(R.id.TableView).childCount == 3 }
        info.fillForms()
        info.findViewById<Button>(R.id.ContinueButton).performClick()
        return start(nextStarted("the payment screen"))
    }

    @Test
    fun paymentScreenShowsTheReservationAndTheTotal() {
        val payment = toPayment()
        assertEquals(payment.reserva.codigoReserva, payment.findViewById<TextView>(R.id.reservationCodeLabel).text)
        assertEquals("$" + "%.2f".format(payment.cotizacion.tarifaTotal), payment.findViewById<TextView>(R.id.totalLabel).text)
        assertTrue(payment.cotizacion.tarifaTotal > 0)
    }

    @Test
    fun cardPaymentEndsUnpaidWithTheOrderAndItsDescription() {
        val payment = toPayment()
        // The order number is the part of codigoOrden before "_".
        val order = payment.reserva.codigoOrden.split("_")[0]
        payment.findViewById<Button>(R.id.cardPaymentButton).performClick()

        // The card's answer gets a longer wait (30) than the default, and the dialog is found by
        // its title.
        val dialog = waitForDialog("the card's answer", 30) { it.title().startsWith("Error") } as AlertDialog
        assertEquals("Error 400", dialog.title())
        // The message has the order, then the date and then the description, with the date left
        // unchecked.
        assertTrue(dialog.message().startsWith("Orden: $order \nFecha: "))
        assertTrue(dialog.message().endsWith("Descripción: Pago con tarjeta no disponible: orden $order no autorizada"))
        // OK goes back to the search screen and finishes the payment screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val search = nextStarted("the search screen")
        assertEquals(Res_SearchActivity::class.java.name, search.component!!.className)
        assertTrue(payment.isFinishing)
    }

    @Test
    fun aPaidCardPaymentIsRegisteredAndOpensTheSuccessScreen() {
        val at = Date()
        // The answer must be set before the card button is tapped; the card number, brand and time
        // come back on the success screen.
        PaidGateway.answerPaid("411111******1111", "visa", at)
        val payment = toPayment()
        payment.findViewById<Button>(R.id.cardPaymentButton).performClick()

        val success = start<ResPaymentSuccess>(nextStarted("the success screen", 30))
        fun label(id: Int) = success.findViewById<TextView>(id).text.toString()
        assertEquals(payment.reserva.codigoReserva, label(R.id.reservationLabel))
        assertEquals(payment.reserva.codigoOrden.split("_")[0], label(R.id.orderLabel))
        assertEquals("Ana Quispe", label(R.id.nameLabel))
        // The masked number and the brand are joined by two spaces.
        assertEquals("411111******1111  visa", label(R.id.cardNumberLabel))
        assertEquals(SimpleDateFormat("dd/MM/yy HH:mm").format(at), label(R.id.dateLabel))
        // Here the total is the raw value, two spaces and USD, unlike the "$" with two decimals on
        // the payment screen.
        assertEquals("${payment.cotizacion.tarifaTotal}  USD", label(R.id.totalLabel))
        success.findViewById<Button>(R.id.terminarBtn).performClick()
        val home = nextStarted("the home")
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        // Home opens with CLEAR_TOP, so the booking screens are cleared below it.
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
    }

    @Test
    fun aPaidReservationWithoutAnyMailNamesItsFirstPassenger() {
        PaidGateway.answerPaid("411111******1111", "visa", Date())
        val payment = toPayment()
        // Every passenger's mail is cleared, yet the success screen still names the first
        // passenger.
        payment.solicitudReserva.pax!!.forEach { it.paxMail = "" }
        payment.findViewById<Button>(R.id.cardPaymentButton).performClick()
        val success = start<ResPaymentSuccess>(nextStarted("the success screen", 30))
        assertEquals("Ana Quispe", success.findViewById<TextView>(R.id.nameLabel).text)
    }

    @Test
    fun safetyPayInCashOrOnlineOpensItsPaymentPage() {
        val payment = toPayment()
        // Each triple is the button, the path segment of its payment page and the label that page
        // shows.
        for ((button, way, type) in listOf(Triple(R.id.cashPaymentButton, "efectivo", "Pago en efectivo"),
                Triple(R.id.onlinePaymentButton, "banca-en-linea", "Pago por banca en línea"))) {
            payment.findViewById<Button>(button).performClick()
            val info = start<ResPaymentWebInfo>(nextStarted("the $way page"))
            assertEquals(type, info.findViewById<TextView>(R.id.PayType).text)
            val url = shadowOf(info.findViewById<WebView>(R.id.PaymentWebView)).lastLoadedUrl
            assertTrue(url, url.startsWith("https://www.airline.example/safetypay/$way?"))
            // The page address carries the order number, the part of codigoOrden before "_".
            assertTrue(url, url.contains("orden=" + payment.reserva.codigoOrden.split("_")[0]))
            // Each pass takes its own page and home intents, so the second pass reads only what
            // its own tap fired.
            info.findViewById<MaterialButton>(R.id.returnHomeBtn).performClick()
            assertEquals(MainActivity::class.java.name, nextStarted("the home").component!!.className)
        }
    }

    @Test
    fun aFailedPaymentStepShowsTheErrorAlert() {
        val payment = toPayment()
        // A reservation the stand-in does not know fails SafetyPay and the card set-up alike.
        payment.reserva = Reserva("ZZZZZZ", "999999_ZZZZZZ")
        payment.findViewById<Button>(R.id.cashPaymentButton).performClick()
        // The first alert is dismissed, so the wait below matches only a new one.
        waitForDialog("SafetyPay's error") { it.message() == alert }.dismiss()
        payment.findViewById<Button>(R.id.cardPaymentButton).performClick()
        // The card set-up takes longer, so this wait also gets 30.
        waitForDialog("the set-up's error", 30) { it.isShowing && it.message() == alert }
    }
}
