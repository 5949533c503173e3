/*
 * Acts as an entry menu: the home button closes this screen, the mail button opens `Register`, and
 * the login button opens `Login`.
 */
package com.norsano.starperu.starperuapp.activity.account

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.button.MaterialButton
import com.norsano.starperu.starperuapp.R

class SelectLoginTypeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_select_login_type)

        findViewById<MaterialButton>(R.id.HomeButton).setOnClickListener {
            finish()
        }

        findViewById<MaterialButton>(R.id.MailLoginButton).setOnClickListener {
            // Both screens are stacked on top of this one, so backing out of them returns here,
            // unless `Register` clears it with `FLAG_ACTIVITY_CLEAR_TOP` on success.
            val registerIntent = Intent(this,Register::class.java)
            startActivity(registerIntent)
        }

        findViewById<Button>(R.id.LogInButton).setOnClickListener {
            val loginIntent = Intent(this,Login::class.java)
            startActivity(loginIntent)
        }
    }
}
