/*
 * Shows a made reservation and takes its payment by one of two paths. The card path is a chain:
 * payWithCard asks for a token, and DelegatesResponseHandler's replies call getPinHash,
 * setUpCardPayment and authorizeCard in turn. The handler carries the token and pin hash between
 * those steps, so each step needs the one before it to have stored its value. The other path posts
 * the encrypted payment data once and opens ResPaymentWebInfo with the reply. Failures end in
 * showError.
 */
package com.norsano.starperu.starperuapp.activity.reservations

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.norsano.starperu.starperuapp.R
import com.norsano.starperu.starperuapp.activity.interfaces.AuthService
import com.norsano.starperu.starperuapp.models.kiu.Cotizacion.Cotizacion
import com.norsano.starperu.starperuapp.models.kiu.Reserva
import com.norsano.starperu.starperuapp.models.kiu.SolicitudReserva.SolicitudReserva
import com.norsano.starperu.starperuapp.models.pasarelas.VisaNetResult
import com.norsano.starperu.starperuapp.models.pasarelas.VisaResultError
import com.norsano.starperu.starperuapp.models.vigia.VigiaCloud
import com.norsano.starperu.starperuapp.models.vigia.VigiaSPResult
import com.norsano.starperu.starperuapp.utilities.CryptoFramework
import lib.visanet.com.pe.visanetlib.VisaNet
import okhttp3.Credentials
import okhttp3.OkHttpClient
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Payment screen, opened by VigiaResponseListener once a reservation is made. It shows the
 * reservation code and the total, and pays by card or through SafetyPay in cash or online.
 */
class ResPayment : AppCompatActivity() {

    /**
     * Parsed from the intent's JSON extras of the same names in onCreate; the payment methods read
     * reserva and cotizacion, so none of them may run before that.
     */
    lateinit var cotizacion: Cotizacion
    lateinit var solicitudReserva: SolicitudReserva
    lateinit var reserva: Reserva

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_res_payment)

        cotizacion = Gson().fromJson(intent.getStringExtra("cotizacion"), Cotizacion::class.java)
        solicitudReserva = Gson().fromJson(intent.getStringExtra("solicitudReserva"), SolicitudReserva::class.java)
        reserva = Gson().fromJson(intent.getStringExtra("reserva"), Reserva::class.java)

        findViewById<TextView>(R.id.reservationCodeLabel).text = reserva.codigoReserva
        findViewById<TextView>(R.id.totalLabel).text = java.lang.String.format(
            getText(R.string.double_formated_usd).toString(), cotizacion.tarifaTotal)

        findViewById<Button>(R.id.cardPaymentButton).setOnClickListener { payWithCard() }
        findViewById<Button>(R.id.cashPaymentButton).setOnClickListener {
            payWithSafetyPay(VigiaCloud.safetyPayCashPrd, "Pago en efectivo")
        }
        findViewById<Button>(R.id.onlinePaymentButton).setOnClickListener {
            payWithSafetyPay(VigiaCloud.safetyPayOnlinePrd, "Pago por banca en línea")
        }
    }

    /**
     * The purchase order is the part of codigoOrden before '_', as ResPaymentSuccess shows it.
     */
    fun purchaseNumber(): String {
        // Takes everything before the first underscore: a codigoOrden of "4501_7" gives "4501",
        // and one with no underscore comes back whole.
        return reserva.codigoOrden.split("_")[0]
    }

    /**
     * The reservation, purchase order and amount that every payment request carries.
     */
    fun paymentData(): JSONObject {
        // Built anew on each call, so callers may add keys such as pinHash without affecting later
        // requests.
        return JSONObject().put("reserva", reserva.codigoReserva).put("orden", purchaseNumber())
            .put("monto", cotizacion.tarifaTotal)
    }

    /**
     * First step of a card payment: the gateway's security token. DelegatesResponseHandler takes
     * each reply and starts the next step.
     */
    fun payWithCard() {
        showLoading()
        // OkHttp's basic scheme, built from the user and password resources, becomes the
        // Authorization value that authService adds to the token request.
        val credentials = Credentials.basic(getString(R.string.token_user), getString(R.string.token_password))
        authService(VigiaCloud.urlTokenPRD, credentials).getNiubizToken()
            .enqueue(DelegatesResponseHandler(this).tokenReply)
    }

    fun getPinHash(handler: DelegatesResponseHandler) {
        // The token from the first reply is sent as the whole Authorization header, with no scheme
        // prefix, and the pin hash reply goes back to the same handler.
        authService(VigiaCloud.urlPinHash, handler.token).getPinHash().enqueue(handler.pinHashReply)
    }

    /**
     * Registers the card payment's set-up with the airline before the card SDK is opened.
     */
    fun setUpCardPayment(handler: DelegatesResponseHandler) {
        val url = VigiaCloud.vigia_prd + VigiaCloud.visanetSetUp
        // The handler is both listener and error listener, so a result_code other than 1 and a
        // network error both end in showError.
        val setUp = paymentData().put("pinHash", handler.pinHash.pinHash)
        Volley.newRequestQueue(this)
            .add(VisaPinHashRequest(Request.Method.POST, url, setUp, handler, handler))
    }

    /**
     * Hands the amount, the purchase order and the tokens to the card SDK. A paid answer is
     * registered at visanetSuccess by PaymentResultRunnable; an unpaid one shows its error.
     */
    fun authorizeCard(handler: DelegatesResponseHandler) {
        // Keys are the SDK's constants; the token and pin hash come from the handler, so this
        // needs both replies accepted first.
        val payment = JSONObject()
        payment.put(VisaNet.AMOUNT, cotizacion.tarifaTotal)
        payment.put(VisaNet.PURCHASE_NUMBER, purchaseNumber())
        payment.put(VisaNet.SECURITY_TOKEN, handler.token)
        payment.put(VisaNet.PIN_HASH, handler.pinHash.pinHash)
        VisaNet.authorization(this, payment, object : VisaNet.Listener {
            override fun onAuthorized(visaNetResult: String) {
                // The same answer is used twice: parsed into VisaNetResult, and nested whole as a
                // JSONObject under visanetResult in the body that PaymentResultRunnable gets.
                val result = Gson().fromJson(visaNetResult, VisaNetResult::class.java)
                val sale = paymentData().put("visanetResult", JSONObject(visaNetResult))
                Thread(PaymentResultRunnable(this@ResPayment, sale, result)).start()
            }

            override fun onRejected(visaResultError: String) {
                hideLoading()
                val error = Gson().fromJson(visaResultError, VisaResultError::class.java)
                // Time of the rejection as a two-digit day, month and year with a 24-hour clock,
                // shown in the dialog with the error code and purchase order.
                val date = SimpleDateFormat("dd/MM/yy HH:mm").format(Date())
                runOnUiThread(ErrorDialogRunnable(this@ResPayment, error.errorCode.toString(), purchaseNumber(), date,
                    error.data.ACTION_DESCRIPTION))
            }
        })
    }

    /**
     * SafetyPay answers with the page where the user pays, which ResPaymentWebInfo opens.
     */
    fun payWithSafetyPay(path: String, payType: String) {
        showLoading()
        val body = JSONObject()
        body.put("data", CryptoFramework.EncryptData(paymentData().toString()))

        val request = JsonObjectRequest(Request.Method.POST, VigiaCloud.vigia_prd + path, body,
            Response.Listener { response ->
                hideLoading()
                val spResult = Gson().fromJson(response.toString(), VigiaSPResult::class.java)
                // Opens the web page only when the reply has no error info and a non-empty
                // expressUrl; a reply with both, or with neither, shows the error dialog instead.
                if (spResult.erroInfo.isNullOrEmpty() && !spResult.expressUrl.isNullOrEmpty()) {
                    val intent = Intent(this, ResPaymentWebInfo::class.java)
                    intent.putExtra("spResult", response.toString())
                    intent.putExtra("payType", payType)
                    startActivity(intent)
                } else {
                    showError()
                }
            },
            Response.ErrorListener { showError() })
        Volley.newRequestQueue(this).add(request)
    }

    /**
     * Callable from network threads, because both the hiding and the dialog are posted to the UI
     * thread.
     */
    fun showError() {
        hideLoading()
        runOnUiThread(ErrorAlertRunnable(this))
    }

    private fun authService(url: String, authorization: String): AuthService {
        // A new client per call, whose interceptor sets the given Authorization value on every
        // request it sends, replacing any header of that name.
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().header("Authorization", authorization).build())
        }.build()
        // Converter order matters: Retrofit asks the scalars factory first, so a String reply such
        // as the token is read as plain text, and Gson handles object types such as the pin hash.
        return Retrofit.Builder().baseUrl(url).client(client)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(AuthService::class.java)
    }

    private fun showLoading() {
        findViewById<VideoView>(R.id.LoadingVideo).start()
        findViewById<VideoView>(R.id.LoadingVideo).visibility = View.VISIBLE
    }

    private fun hideLoading() {
        runOnUiThread {
            findViewById<VideoView>(R.id.LoadingVideo).visibility = View.INVISIBLE
            findViewById<VideoView>(R.id.LoadingVideo).stopPlayback()
        }
    }
}
