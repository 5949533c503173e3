/*
 * Runs the sign-up form. Text watchers copy each field into a single `User` object (the two
 * password strings are kept apart), and every keystroke re-runs validation, which turns the
 * register button on or off. A click builds a JSON body, encrypts it and POSTs it with Volley. A
 * reply with `result_code` 1 stores the user in the local Room database, sets the shared
 * home-update flag, logs two analytics events and opens `MainActivity`; any other reply or any
 * request error shows a dialog. `setModels` must run before the listeners because they all write
 * into `userEntity`.
 */
package com.norsano.starperu.starperuapp.activity.account

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.google.android.material.button.MaterialButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.norsano.starperu.starperuapp.R
import com.norsano.starperu.starperuapp.activity.home.MainActivity
import com.norsano.starperu.starperuapp.delegates.AppDelegate
import com.norsano.starperu.starperuapp.models.AppDatabase
import com.norsano.starperu.starperuapp.models.User
import com.norsano.starperu.starperuapp.models.UserDao
import com.norsano.starperu.starperuapp.models.vigia.VigiaResult
import com.norsano.starperu.starperuapp.utilities.CryptoFramework
import org.json.JSONObject
import java.util.Date

class Register : AppCompatActivity() {

    /**
     * Assigned in `onCreate` before any listener is attached, so the success path can always log
     * with it.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    lateinit var appDb : AppDatabase
    lateinit var userDao : UserDao
    /**
     * The one `User` that the text watchers fill in field by field; this same object is later
     * given the server id and inserted into the database.
     */
    lateinit var userEntity : User
    /**
     * Both passwords live outside `User`: `pass` is encrypted and sent, while `confirmPass` is
     * only compared with it in `dataIsValid`.
     */
    var pass : String = ""
    var confirmPass : String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        firebaseAnalytics =  FirebaseAnalytics.getInstance(this)

        findViewById<MaterialButton>(R.id.HomeButton).setOnClickListener {
            finish()
        }

        // Order matters: the watchers and the click handler use the lateinit `userEntity` and
        // `userDao`, so calling them before `setModels` would throw
        // `UninitializedPropertyAccessException`.
        setModels()
        setDelegates()
        setOnlineProcess()
    }

    fun setOnlineProcess(){
        findViewById<Button>(R.id.registerBtn).setOnClickListener {
            // Each click starts a new thread that builds its own queue and request from whatever
            // the fields hold at that moment.
            Thread{
                val queue = Volley.newRequestQueue(this)
                val jsonBody = JSONObject()
                jsonBody.put("name", userEntity.name)
                jsonBody.put("lastname", userEntity.lastname)
                jsonBody.put("mail", userEntity.mail)
                jsonBody.put("phone", userEntity.phone)
                // The password is encrypted on its own here, and then encrypted a second time as
                // part of the whole body.
                jsonBody.put("pass", CryptoFramework.EncryptData(pass))
                jsonBody.put("source", userEntity.source)
                // The whole body is encrypted again and sent as a single "data" field
                val postData = JSONObject()
                postData.put("data", CryptoFramework.EncryptData(jsonBody.toString()))

                val jsonObjectRequest = JsonObjectRequest(Request.Method.POST, "https://backend.example/api/App/RegisterNewUser",postData,
                    Response.Listener { response ->

                        Log.println(Log.INFO, "Vigia Result", response.toString())
                        // Gson maps the reply onto `VigiaResult` by field name; only
                        // `result_code`, `result_userId` and `result_needsUpdate` are read
                        // afterwards.
                        val vigiaResult = Gson().fromJson(response.toString(), VigiaResult::class.java)

                        // Only code 1 counts as success; any other code shows the generic dialog
                        // and leaves the form filled so the user can correct it.
                        if ( vigiaResult.result_code == 1){
                            // The server's user id and the login time (in the default
                            // `Date.toString()` format) are set before the insert, so the stored
                            // row carries both.
                            userEntity.vigiaId = vigiaResult.result_userId
                            userEntity.last_login = Date().toString()
                            // Room rejects database queries on the main thread by default, so the
                            // insert runs here; the analytics calls and the navigation follow it
                            // in the same thread.
                            Thread{
                                userDao.insertAll(userEntity)
                                // A global flag that tells the home screen whether to refresh,
                                // taken straight from the server reply.
                                AppDelegate.needsHomeUpdate = vigiaResult.result_needsUpdate

                                val bundle = Bundle()
                                bundle.putString(FirebaseAnalytics.Param.METHOD, "mail")
                                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle)

                                val bundle2 = Bundle()
                                bundle2.putString("mail", userEntity.mail)
                                // The `!!` depends on `result_userId` having been non-null two
                                // steps earlier.
                                bundle2.putString("id", userEntity.vigiaId!!.toString())
                                bundle2.putString("source", userEntity.source)
                                bundle2.putString("phone", userEntity.phone)
                                bundle2.putString("name", userEntity.name)
                                bundle2.putString("lastname", userEntity.lastname)
                                firebaseAnalytics.logEvent("SP_UsuarioRegistraNuevaCuenta", bundle2)

                                val intent = Intent(this,MainActivity::class.java)
                                // `FLAG_ACTIVITY_CLEAR_TOP` means that if `MainActivity` is
                                // already in the back stack, the activities above it, this form
                                // included, are removed.
                                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                startActivity(intent)
                            }.start()
                        }else{
                            AlertDialog.Builder(this)
                                .setTitle("Ocurrieron errores")
                                .setMessage("Por favor revisa la información registrada.")
                                .show()
                        }

                    }, Response.ErrorListener { error ->
                        val message = error.message
                        // Network and HTTP errors get their own dialog, and the form keeps its
                        // input for another try.
                        print(message)
                        AlertDialog.Builder(this)
                            .setTitle("Ocurrieron errores")
                            .setMessage(R.string.ErrorRegistro)
                            .show()
                    })
                queue.add(jsonObjectRequest)
                queue.start()
            }.start()
        }
    }
    /**
     * Gets the shared database and its DAO, then creates a blank `User` with id 0, five empty
     * strings and the source "App Android", which is sent with the request.
     */
    fun setModels() {
        appDb =  AppDatabase.getDatabase(this)
        userDao = appDb.userDao()
        userEntity = User(0,"","","","","", "App Android")
    }
    /**
     * Six watchers follow the same pattern: `onTextChanged` copies the full current text into its
     * field and revalidates, so the stored values always match what is on screen after every edit.
     */
    fun setDelegates() {

        findViewById<AppCompatAutoCompleteTextView>(R.id.NamesTextField).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                userEntity.name = s.toString()
                validate()
            }
        })

        findViewById<AppCompatAutoCompleteTextView>(R.id.LastNamesTextField).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                userEntity.lastname = s.toString()
                validate()
            }
        })

        findViewById<AppCompatAutoCompleteTextView>(R.id.PhoneTextField).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                userEntity.phone = s.toString()
                validate()
            }
        })

        findViewById<AppCompatAutoCompleteTextView>(R.id.MailTextField).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                userEntity.mail = s.toString()
                validate()
            }
        })

        findViewById<AppCompatAutoCompleteTextView>(R.id.PasswordTextField).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                pass = s.toString()
                validate()
            }
        })

        findViewById<AppCompatAutoCompleteTextView>(R.id.VerifyPasswordTextField).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                confirmPass = s.toString()
                validate()
            }
        })

    }

    /**
     * Button state follows the data: a blue background and enabled when valid, a grey background
     * and disabled otherwise.
     */
    fun validate(){
        val registerBtn = findViewById<Button>(R.id.registerBtn)
        if(dataIsValid()){
            registerBtn.setBackgroundResource(R.drawable.rounded_validblue_view)
            registerBtn.isEnabled = true
        }else{
            registerBtn.setBackgroundResource(R.drawable.rounded_lightgrey_view)
            registerBtn.isEnabled = false
        }
    }

    /**
     * Every field must be non-empty and the two passwords must be equal. For example, "abc" and
     * "abd" give false, and two empty passwords also give false despite being equal, because `pass
     * != ""` fails. Whitespace counts as content, so a name of a single space passes.
     */
    fun dataIsValid() : Boolean {
        return (userEntity.name != "" &&
            userEntity.lastname != "" &&
            userEntity.mail != "" &&
            pass == confirmPass &&
            pass != "" &&
            confirmPass != "" &&
            userEntity.phone != "")
    }
}
