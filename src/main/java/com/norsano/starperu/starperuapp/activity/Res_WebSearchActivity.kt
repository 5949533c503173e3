/*
 * Turns a flight search request from the previous screen into a self-submitting HTML form and
 * shows the booking page it returns in a WebView. onCreate reads the serialized request from the
 * intent extras and formats its two dates. It then writes each search value into a hidden form
 * input and loads that markup, so the page's onload handler posts the form.
 */
package com.norsano.starperu.starperuapp.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.norsano.starperu.starperuapp.R
import com.norsano.starperu.starperuapp.models.kiu.KIU_Req_GetAvailableFlights
import java.text.SimpleDateFormat

class Res_WebSearchActivity : AppCompatActivity() {

    /**
     * Replaced in onCreate by the request taken from the intent; the default instance only fills
     * the field until then.
     */
    var availableflightsReq = KIU_Req_GetAvailableFlights()

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_res__web_search)

        // Gives a zero-padded two-digit day and month and a four-digit year, joined by hyphens,
        // for both date inputs.
        val simpleDateFormat = SimpleDateFormat("dd-MM-yyyy")

        val extras = intent.extras
        // The launching intent must carry the request under this key. With no extras at all the !!
        // throws, and a value of another type fails the cast.
        availableflightsReq = extras!!.getSerializable("availableflightsReq") as KIU_Req_GetAvailableFlights

        // Hidden form that posts the search to the booking page as soon as it loads
        val strHTML = "<!DOCTYPE html>" +
                "<html>" +
                "<body onload='document.frm1.submit()'>" +
                "<form action='https://www.airline.example/PasarelaWeb/Booking1' method='post' name='frm1'>" +
                "  <input type='hidden' name='origen' value='" + availableflightsReq.o + "'><br>" +
                "  <input type='hidden' name='destino' value='" + availableflightsReq.d + "'><br>" +
                "  <input type='hidden' name='date_from' value='" + simpleDateFormat.format(availableflightsReq.dtdf1_date) + "'><br>" +
                "  <input type='hidden' name='date_to' value='" +  simpleDateFormat.format(availableflightsReq.dtdf2_date) + "'><br>" +
                "  <input type='hidden' name='cant_adultos' value='" + availableflightsReq.adt.toString() + "'><br>" +
                "  <input type='hidden' name='cant_ninos' value='" + availableflightsReq.cnn.toString() + "'><br>" +
                "  <input type='hidden' name='cant_infantes' value='" + availableflightsReq.inf.toString() + "'><br>" +
                "  <input type='hidden' name='tipo_viaje' value='" + availableflightsReq.ftForWeb + "'><br>" +
                "  <input type='hidden' name='id_app_movil' value='MOVIL'><br>" +
                "</form></body></html>"

        val wv = findViewById<WebView>(R.id.poWebView)
        val wmSettings = wv.settings
        // The form is posted by the body's onload handler, so without JavaScript the search would
        // never be sent.
        wmSettings.javaScriptEnabled = true
        wv.loadData(strHTML, "text/html", "UTF-8")
    }
}
