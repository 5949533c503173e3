/*
 * Shows the receipt for a reservation paid by card inside the app. onCreate decodes the "reserva"
 * and "visanetResult" JSON extras with Gson, reads the "nombre" extra, and logs the screen plus a
 * result event tagged "nativo". It then calls setView and setDelegates. setView reads the lateinit
 * fields, so it must run only after onCreate has assigned them.
 */
package com.norsano.starperu.starperuapp.activity.reservations

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.norsano.starperu.starperuapp.R
import com.norsano.starperu.starperuapp.activity.home.MainActivity
import com.norsano.starperu.starperuapp.models.kiu.Reserva
import com.norsano.starperu.starperuapp.models.pasarelas.VisaNetResult
import java.text.SimpleDateFormat

class ResPaymentSuccess : AppCompatActivity() {

    lateinit var reserva: Reserva
    lateinit var visanetResult: VisaNetResult
    lateinit var nombre: String

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_res_payment_success)

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        firebaseAnalytics.setCurrentScreen(this, "Resultado Pago", "Res_PaymentSuccessVC")
        reserva = Gson().fromJson(intent.getStringExtra("reserva"), Reserva::class.java)
        visanetResult = Gson().fromJson(intent.getStringExtra("visanetResult"), VisaNetResult::class.java)
        // Kotlin's toString() on a null String? returns the text "null", so a missing extra shows
        // that word instead of throwing.
        nombre = intent.getStringExtra("nombre").toString()

        val bundle = Bundle().apply { putString("tipo", "nativo") }
        firebaseAnalytics.logEvent("SP_UsuarioVisualizaResultadoPago", bundle)

        setView()
        setDelegates()
    }

    fun setDelegates() {
        findViewById<Button>(R.id.terminarBtn).setOnClickListener {
            val intent = Intent(this, MainActivity::class.java)
            // With CLEAR_TOP, if MainActivity is already in the task, every activity above it,
            // this one included, is finished rather than a second MainActivity being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }
    }

    /**
     * Fills each label from reserva, visanetResult and nombre.
     */
    fun setView() {

        //codigo
        findViewById<TextView>(R.id.reservationLabel).text = reserva.codigoReserva
        //orden
        findViewById<TextView>(R.id.orderLabel).text = reserva.codigoOrden.split("_")[0]
        //nombre
        findViewById<TextView>(R.id.nameLabel).text = nombre
        //numero tarjeta
        findViewById<TextView>(R.id.cardNumberLabel).text = visanetResult.dataMap.CARD + "  " + visanetResult.dataMap.BRAND
        //fecha y hora
        val currentFormat = SimpleDateFormat("yyMMddHHmmss")
        // The raw value is twelve digits in yyMMddHHmmss order; text that doesn't fit makes parse
        // throw ParseException.
        val date = currentFormat.parse(visanetResult.dataMap.TRANSACTION_DATE)
        // Reorders to day/month/year and drops the seconds.
        val desiredFormat = SimpleDateFormat("dd/MM/yy HH:mm")
        findViewById<TextView>(R.id.dateLabel).text = desiredFormat.format(date)
        //total
        findViewById<TextView>(R.id.totalLabel).text = "${visanetResult.order.amount}  USD"
    }
}
