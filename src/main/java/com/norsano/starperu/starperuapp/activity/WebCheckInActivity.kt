/*
 * Opens the web check-in page in a WebView with JavaScript turned on; the screen takes no input
 * and keeps no state.
 */
package com.norsano.starperu.starperuapp.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.norsano.starperu.starperuapp.R

class WebCheckInActivity : AppCompatActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_check_in)

        val wv = findViewById<WebView>(R.id.checkInWebView)
        val wmSettings = wv.settings
        // JavaScript is set before loadUrl so that scripts on the first page already run.
        wmSettings.javaScriptEnabled = true
        wv.loadUrl("https://checkin.example")
    }
}
