/*
 * Handles account recovery. A single text field copies its text into `mail` on every change and
 * re-runs validation, which enables the button only when `mail` is non-empty. A click passes the
 * mail to `VigiaCloud.recuperarCuenta` and opens the returned address with `ACTION_VIEW`, so
 * another app, usually a browser, does the rest.
 */
package com.norsano.starperu.starperuapp.activity.account

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import com.norsano.starperu.starperuapp.R
import com.norsano.starperu.starperuapp.models.vigia.VigiaCloud

class Remember : AppCompatActivity() {

    var mail : String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remember)

        setDelegates()
    }

    fun setDelegates() {

        findViewById<AppCompatAutoCompleteTextView>(R.id.UserNameTextField).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) { }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                mail = s.toString()
                validate()
            }
        })

        findViewById<Button>(R.id.loginBtn).setOnClickListener {
            // The URL is built from the raw typed text; there is no format check beyond the
            // non-empty rule.
            val url = VigiaCloud.recuperarCuenta(mail)
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }

    fun validate() {
        if(dataIsValid()){
            findViewById<Button>(R.id.loginBtn).setBackgroundResource(R.drawable.rounded_validblue_view)
            findViewById<Button>(R.id.loginBtn).isEnabled = true
        } else{
            findViewById<Button>(R.id.loginBtn).setBackgroundResource(R.drawable.rounded_lightgrey_view)
            findViewById<Button>(R.id.loginBtn).isEnabled = false
        }
    }

    fun dataIsValid() : Boolean {
        // Only emptiness is checked, so any text, even spaces, enables the button.
        return (mail != "")
    }
}
