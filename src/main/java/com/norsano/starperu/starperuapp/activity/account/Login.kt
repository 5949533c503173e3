/*
 * Signs a user in by email and password against a remote API, then reuses or stores that user
 * locally and opens MainActivity. Text watchers copy the two fields into mail and pass and enable
 * the validate button only while both are non-empty. Tapping it posts encrypted credentials to
 * ValidateLogin. On result code 1, a stored user with a name goes straight to MainActivity;
 * otherwise PullData fetches the profile and inserts it through userDao before navigating. In both
 * branches a source other than "App Android" triggers updateSource and Firebase Analytics login
 * events are logged, and setModels must run before any tap because both branches read userDao.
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
import com.norsano.starperu.starperuapp.models.vigia.VigiaUser
import com.norsano.starperu.starperuapp.utilities.CryptoFramework
import org.json.JSONObject
import java.util.Date

class Login : AppCompatActivity() {

    /**
     * Set by setModels during onCreate; reading either lateinit field earlier throws.
     */
    lateinit var appDb: AppDatabase
    lateinit var userDao: UserDao
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * mail and pass mirror the two text fields on every keystroke and are read only when the
     * validate button is tapped, so they always hold the latest typed text.
     */
    var mail = ""
    var pass  = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // The home button only closes this screen and leaves no state behind.
        findViewById<MaterialButton>(R.id.HomeButton).setOnClickListener {
            finish()
        }
        // setModels comes before setOnlineProcess so userDao is assigned before any tap can reach
        // the database lookups.
        setModels()
        setDelegates()
        setOnlineProcess()
    }

    fun setOnlineProcess(){
        val validateButton = findViewById<Button>(R.id.validateLoginButton)
        validateButton.setOnClickListener {
            // The request is built on a worker thread, while Volley delivers both listeners on the
            // main thread, which is where the error dialogs below are shown.
            Thread{
                val queue = Volley.newRequestQueue(this)
                val jsonParameters = JSONObject()
                jsonParameters.put("mail",mail)
                // The password is encrypted on its own, and then the whole parameter JSON is
                // encrypted again and sent as the single "data" field. The server therefore
                // receives only {"data": <ciphertext>}.
                jsonParameters.put("pass",CryptoFramework.EncryptData(pass))

                val jsonRequest = JSONObject()
                jsonRequest.put("data",CryptoFramework.EncryptData(jsonParameters.toString()))

                val request = JsonObjectRequest(
                    Request.Method.POST, "https://backend.example/api/SPApp/ValidateLogin",jsonRequest,
                    Response.Listener { response ->
                        Log.println(Log.INFO,"Vigia Result",response.toString())
                        val vigiaResult = Gson().fromJson(response.toString(),VigiaResult::class.java)
                        // result_code 1 is the only success value. Any other code shows the
                        // server's result_message in the dialog built in the else branch.
                        if (vigiaResult.result_code == 1) {
                            // The DAO lookup runs on a new thread because this listener runs on
                            // the main thread.
                            Thread{
                                // A locally stored user with a name can log in without pulling data again
                                val oldUser = userDao.findByVigiaId(vigiaResult.result_userId)
                                if (oldUser != null && !oldUser.name.isNullOrEmpty()){
                                    AppDelegate.needsHomeUpdate = true
                                    // The stored source is compared with the literal "App
                                    // Android". When they differ, the old and new values are
                                    // logged to analytics and the server is asked to change it,
                                    // but the local row is left unchanged here.
                                    if (oldUser.source != "App Android"){
                                        val updateLogBundle = Bundle()
                                        updateLogBundle.putString("id",oldUser.vigiaId!!.toString())
                                        updateLogBundle.putString("old",oldUser.source)
                                        updateLogBundle.putString("new","App Android")
                                        firebaseAnalytics.logEvent("SP_UsuarioActualizaSource",updateLogBundle)
                                        updateSource(oldUser.vigiaId!!)
                                    }

                                    val bundle = Bundle()
                                    bundle.putString("method", "mail")
                                    firebaseAnalytics.logEvent("login", bundle)

                                    val loginLogBundle = Bundle()
                                    loginLogBundle.putString("mail",oldUser.mail)
                                    loginLogBundle.putString("id",oldUser.vigiaId!!.toString())
                                    loginLogBundle.putString("source",oldUser.source)
                                    firebaseAnalytics.logEvent("SP_UsuarioIniciaSesion",loginLogBundle)

                                    val intent  = Intent(this, MainActivity::class.java)
                                    // With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity is already in
                                    // the task, every activity above it, including this one, is
                                    // removed.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    startActivity(intent)

                                    // Returning here ends the thread early, so PullData is never
                                    // called for a user who is already stored with a name.
                                    return@Thread
                                }

                                val pullDataQueue = Volley.newRequestQueue(this)
                                val pullDataJsonParameters = JSONObject()
                                // Only the server-side user id from ValidateLogin is sent,
                                // encrypted inside "data" the same way as the login request.
                                pullDataJsonParameters.put("id",vigiaResult.result_userId)

                                val pullDataJsonRequest = JSONObject()
                                pullDataJsonRequest.put("data",CryptoFramework.EncryptData(pullDataJsonParameters.toString()))

                                val pullDataRequest =  JsonObjectRequest(
                                    Request.Method.POST, "https://backend.example/api/SPApp/PullData",pullDataJsonRequest,
                                    Response.Listener { pullDataResponse ->
                                        val pullDataVigiaResult = Gson().fromJson(pullDataResponse.toString(), VigiaResult::class.java)
                                        // Only result_code 1 carries the user; any other code shows
                                        // the server's result_message, as ValidateLogin does.
                                        if (pullDataVigiaResult.result_code != 1) {
                                            AlertDialog.Builder(this).setTitle("Error").setMessage(pullDataVigiaResult.result_message).setPositiveButton("OK", null).show()
                                            return@Listener
                                        }
                                        // On success, result_message is itself a JSON string
                                        // holding the user, so it is parsed a second time into
                                        // VigiaUser.
                                        val vigiaUser = Gson().fromJson(pullDataVigiaResult.result_message, VigiaUser::class.java)
                                        // The server is asked to switch the source, but the row
                                        // inserted below keeps the source value the server
                                        // returned.
                                        if (vigiaUser.source != "App Android"){
                                            updateSource(vigiaUser.id)
                                        }
                                        // The insert runs on its own thread because this Volley
                                        // listener is on the main thread.
                                        Thread{
                                            userDao.insertAll(
                                                User(
                                                    vigiaUser.id,
                                                    Date().toString(),
                                                    vigiaUser.apellido,
                                                    vigiaUser.correo,
                                                    vigiaUser.nombre,
                                                    vigiaUser.telefono,
                                                    vigiaUser.source
                                                )
                                            )
                                            // The shared AppDelegate flag is set after the insert
                                            // and before MainActivity starts, matching the
                                            // stored-user branch.
                                            AppDelegate.needsHomeUpdate = true
                                            val bundle = Bundle()
                                            bundle.putString("method", "mail")
                                            firebaseAnalytics.logEvent("login", bundle)

                                            val loginLogBundle = Bundle()
                                            loginLogBundle.putString("mail",vigiaUser.correo)
                                            loginLogBundle.putString("id",vigiaUser.id.toString())
                                            loginLogBundle.putString("source",vigiaUser.source)
                                            firebaseAnalytics.logEvent("SP_UsuarioIniciaSesion",loginLogBundle)

                                            val intent  = Intent(this, MainActivity::class.java)
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                            startActivity(intent)
                                        }.start()
                                    },
                                    Response.ErrorListener { error ->
                                        print(error.message)
                                        // Network or parsing failures of PullData show the generic
                                        // ErrorLogin string instead of a server message.
                                        AlertDialog.Builder(this).setTitle("Error").setMessage(R.string.ErrorLogin).setPositiveButton("OK", null).show()
                                    })
                                pullDataQueue.add(pullDataRequest)
                                pullDataQueue.start()
                            }.start()
                        }else{
                            val builder = AlertDialog.Builder(this)
                            builder.setTitle("Error")
                            builder.setMessage(vigiaResult.result_message)
                            builder.setPositiveButton("OK") { _, _ ->
                            }
                            builder.create().show()
                        }
                    },
                    Response.ErrorListener { error ->
                        print(error.message)
                        // Volley errors on ValidateLogin, such as timeouts or non-2xx replies,
                        // fall back to the ErrorLogin resource, because there is no VigiaResult to
                        // read.
                        AlertDialog.Builder(this).setTitle("Error").setMessage(R.string.ErrorLogin).setPositiveButton("OK", null).show()
                    })
                queue.add(request)
                queue.start()
            }.start()
        }
    }

    /**
     * Fire-and-forget request that sets the server-side source of userId to "App Android". Callers
     * do not wait for it, its reply is only logged, and a failure only prints the error message,
     * so login goes on either way.
     */
    fun updateSource(userId: Int){
        Thread{
            val queue = Volley.newRequestQueue(this)
            val jsonParameters = JSONObject()
            jsonParameters.put("id",userId)
            jsonParameters.put("source","App Android")

            val jsonRequest = JSONObject()
            jsonRequest.put("data",CryptoFramework.EncryptData(jsonParameters.toString()))

            val request = JsonObjectRequest(
                Request.Method.POST, "https://backend.example/api/SPApp/UpdateSource",jsonRequest,
                Response.Listener { response ->
                    val vigiaResult = Gson().fromJson(response.toString(),VigiaResult::class.java)
                    Log.println(Log.INFO,"Update Source",vigiaResult.result_message)
                },
                Response.ErrorListener { error ->
                    print(error.message)
                })
            queue.add(request)
            queue.start()
        }.start()
    }

    /**
     * The database handle and DAO are fetched once per activity instance and shared by both login
     * branches.
     */
    fun setModels(){
        appDb = AppDatabase.getDatabase(this)
        userDao  = appDb.userDao()
    }

    /**
     * Each watcher writes the whole current field text into its property and calls validate on
     * every change, so the button state follows each keystroke, deletion or paste.
     */
    fun setDelegates(){
        val mailField = findViewById<AppCompatAutoCompleteTextView>(R.id.MailTextField)
        mailField.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                this@Login.mail = s.toString()
                validate()
            }

            override fun afterTextChanged(s: Editable) {}
        })
        val passField = findViewById<AppCompatAutoCompleteTextView>(R.id.PasswordTextField)
        passField.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                this@Login.pass = s.toString()
                validate()
            }

            override fun afterTextChanged(s: Editable) {}
        })
        // ForgotButton opens Remember and leaves this screen on the back stack.
        val rememberButton = findViewById<Button>(R.id.ForgotButton)
        rememberButton.setOnClickListener {
            val intent = Intent(this,Remember::class.java)
            startActivity(intent)
        }
    }

    /**
     * Enabling and the background change go together, so a grey button is also a disabled one and
     * cannot start a request.
     */
    fun validate(){
        val button = findViewById<Button>(R.id.validateLoginButton)
        if (dataIsValid()){
            button.setBackgroundResource(R.drawable.rounded_validblue_view)
            button.isEnabled = true
        }else{
            button.setBackgroundResource(R.drawable.rounded_lightgrey_view)
            button.isEnabled = false
        }
    }

    fun dataIsValid(): Boolean{
        // Both strings must be non-empty; spaces count as content. For example, mail "a@b" with
        // pass "" gives false and the button stays disabled, while pass " " gives true.
        return (this.pass != "" && this.mail != "")
    }
}
