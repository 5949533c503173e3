/*
 * Shows the outcome of a payment handled on a web page. onCreate decodes a VigiaSPResult from the
 * "spResult" extra, shows the "payType" extra, and logs the same result event as the in-app
 * receipt, tagged "web". It then loads the result's expressUrl into a WebView with JavaScript
 * enabled. A button returns to MainActivity.
 */
package com.norsano.starperu.starperuapp.activity.reservations

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.button.MaterialButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.norsano.starperu.starperuapp.R
import com.norsano.starperu.starperuapp.activity.home.MainActivity
import com.norsano.starperu.starperuapp.models.vigia.VigiaSPResult

class ResPaymentWebInfo : AppCompatActivity() {

    var spResult: VigiaSPResult? = null

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_res_payment_web_info)


        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        firebaseAnalytics.setCurrentScreen(this, "Resultado Pago Web", "Res_PaymentWebInfoVC")

        spResult = Gson().fromJson(intent.getStringExtra("spResult"), VigiaSPResult::class.java)

        findViewById<TextView>(R.id.PayType).apply { text = intent.getStringExtra("payType") }

        // The "tipo" value separates these views from the "nativo" ones sent by the in-app
        // receipt.
        val bundle = Bundle().apply { putString("tipo", "web") }
        firebaseAnalytics.logEvent("SP_UsuarioVisualizaResultadoPago", bundle)


        findViewById<MaterialButton>(R.id.returnHomeBtn).apply {
            setOnClickListener {
                // this@ResPaymentWebInfo is needed because inside apply and the listener, plain
                // this refers to the button or listener, not the activity.
                val intent = Intent(this@ResPaymentWebInfo, MainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }
        }

        findViewById<WebView>(R.id.PaymentWebView).apply {
            settings.apply {
                javaScriptEnabled = true
            }
            // The !! throws NullPointerException if spResult was not decoded from the extra.
            loadUrl(spResult!!.expressUrl)
        }
    }
}
