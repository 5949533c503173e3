/*
 * Drives the account screens against the test backend: the field checks that enable each button,
 * registration and login outcomes, and the recovery page. Every test starts with an empty local
 * user table and a mail made unique per instance, so accounts that earlier runs registered at the
 * backend do not collide. users runs each database step on its own thread and waits for it.
 */
package com.norsano.starperu.starperuapp.activity.account

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.norsano.starperu.starperuapp.R
import com.norsano.starperu.starperuapp.activity.home.MainActivity
import com.norsano.starperu.starperuapp.backend
import com.norsano.starperu.starperuapp.message
import com.norsano.starperu.starperuapp.models.User
import com.norsano.starperu.starperuapp.nextStarted
import com.norsano.starperu.starperuapp.noneStarted
import com.norsano.starperu.starperuapp.registerAtBackend
import com.norsano.starperu.starperuapp.start
import com.norsano.starperu.starperuapp.title
import com.norsano.starperu.starperuapp.users
import com.norsano.starperu.starperuapp.waitFor
import com.norsano.starperu.starperuapp.waitForDialog
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountTest {

    /**
     * nanoTime makes the address differ between instances, and JUnit makes one instance per test,
     * so each test works with a fresh mail.
     */
    private val mail = "cliente.${System.nanoTime()}@correo.example"

    @Before
    fun noStoredUser() {
        // Clears every stored user before each test, because the login path differs when a
        // matching user is already stored.
        users { dao -> dao.getAll().forEach { dao.delete(it) } }
    }

    private fun <T : android.app.Activity> open(screen: Class<T>): T = Robolectric.buildActivity(screen).setup().get()

    /**
     * Sets each field's text by view id; a later call changes only the fields it names and leaves
     * the rest as set before.
     */
    private fun type(screen: android.app.Activity, vararg fields: Pair<Int, String>) {
        for ((id, text) in fields) screen.findViewById<TextView>(id).text = text
    }

    private fun fillRegister(register: Register, pass: String, confirm: String) = type(register,
        R.id.NamesTextField to "Carla", R.id.LastNamesTextField to "Quispe", R.id.PhoneTextField to "987654321",
        R.id.MailTextField to mail, R.id.PasswordTextField to pass, R.id.VerifyPasswordTextField to confirm)

    @Test
    fun selectLoginTypeOpensRegisterAndLogin() {
        val select = open(SelectLoginTypeActivity::class.java)
        select.findViewById<MaterialButton>(R.id.MailLoginButton).performClick()
        assertEquals(Register::class.java.name, nextStarted("register").component!!.className)
        select.findViewById<Button>(R.id.LogInButton).performClick()
        assertEquals(Login::class.java.name, nextStarted("login").component!!.className)
        select.findViewById<MaterialButton>(R.id.HomeButton).performClick()
        assertTrue(select.isFinishing)
    }

    @Test
    fun registerButtonNeedsEveryFieldAndMatchingPasswords() {
        val register = open(Register::class.java)
        val button = register.findViewById<Button>(R.id.registerBtn)
        type(register, R.id.NamesTextField to "Carla", R.id.LastNamesTextField to "Quispe", R.id.MailTextField to mail,
            R.id.PasswordTextField to "clave1", R.id.VerifyPasswordTextField to "clave1")
        // Every field except the phone is filled, so the phone alone keeps the button off.
        assertFalse("no phone", button.isEnabled)
        type(register, R.id.PhoneTextField to "987654321")
        assertTrue(button.isEnabled)
        // Only the confirmation changes, so the mismatch alone disables the button.
        type(register, R.id.VerifyPasswordTextField to "clave2")
        assertFalse("passwords differ", button.isEnabled)
        // Equal but empty passwords still leave the button disabled.
        type(register, R.id.PasswordTextField to "", R.id.VerifyPasswordTextField to "")
        assertFalse("empty passwords", button.isEnabled)
    }

    @Test
    fun registerStoresTheUserAndOpensTheGreetingHome() {
        val register = open(Register::class.java)
        fillRegister(register, "clave1", "clave1")
        register.findViewById<Button>(R.id.registerBtn).performClick()

        val home = nextStarted("the home")
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        // single() fails unless exactly one user was stored, so a duplicate row fails the test
        // too.
        val stored = users { it.getAll() }.single()
        assertEquals(mail, stored.mail)
        assertEquals("Carla", stored.name)
        val greeting = start<MainActivity>(home)
        // The greeting uses the registered first name; it is polled because it can arrive after
        // the screen is set up.
        waitFor("the greeting") { greeting.findViewById<TextView>(R.id.welcomeLabel).text == "Bienvenido, Carla" }
    }

    @Test
    fun registerWithARegisteredMailShowsTheErrorDialog() {
        // Registering the same mail first makes the app's attempt a duplicate.
        registerAtBackend("Carla", mail, "otra")
        val register = open(Register::class.java)
        fillRegister(register, "clave1", "clave1")
        register.findViewById<Button>(R.id.registerBtn).performClick()

        assertEquals("Ocurrieron errores", waitForDialog("the error").title())
        // The failed registration stores nothing locally and opens no screen.
        assertTrue(users { it.getAll() }.isEmpty())
        assertTrue(noneStarted())
    }

    @Test
    fun loginButtonNeedsMailAndPassword() {
        val login = open(Login::class.java)
        val button = login.findViewById<Button>(R.id.validateLoginButton)
        type(login, R.id.MailTextField to mail)
        assertFalse(button.isEnabled)
        type(login, R.id.PasswordTextField to "clave1")
        assertTrue(button.isEnabled)
        type(login, R.id.MailTextField to "")
        assertFalse(button.isEnabled)
    }

    @Test
    fun loginWithAWrongPasswordShowsTheServersMessage() {
        registerAtBackend("Carla", mail, "clave1")
        val login = open(Login::class.java)
        type(login, R.id.MailTextField to mail, R.id.PasswordTextField to "clave2")
        login.findViewById<Button>(R.id.validateLoginButton).performClick()
        // The expected message is the text the server sends back for a wrong password.
        assertEquals("El correo o la contraseña no son correctos.", waitForDialog("the server's message").message())
    }

    @Test
    fun firstLoginPullsTheUsersDataStoresItAndOpensHome() {
        val id = registerAtBackend("Mario", mail, "clave1")
        val login = open(Login::class.java)
        type(login, R.id.MailTextField to mail, R.id.PasswordTextField to "clave1")
        login.findViewById<Button>(R.id.validateLoginButton).performClick()

        assertEquals(MainActivity::class.java.name, nextStarted("the home").component!!.className)
        // Looked up by the id the backend returned, so the stored row must carry that id; the
        // lastname and phone come from registerAtBackend's fixed values, not from the login form.
        val stored = users { it.findByVigiaId(id) }
        assertEquals("Mario", stored.name)
        assertEquals("Prueba", stored.lastname)
        assertEquals("999888777", stored.phone)
    }

    @Test
    fun storedUserGoesStraightHomeAndUpdatesItsSource() {
        val id = registerAtBackend("Elena", mail, "clave1")
        // Sets the backend user's source to another value first, so the later wait can tell when
        // the app's update has arrived.
        backend("api/SPApp/UpdateSource", JSONObject().put("id", id).put("source", "App iOS"))
        // A stored row with the same id and mail makes this the returning-user path.
        users { it.insertAll(User(id, "", "Prueba", mail, "Elena", "999888777", "App iOS")) }
        val login = open(Login::class.java)
        type(login, R.id.MailTextField to mail, R.id.PasswordTextField to "clave1")
        login.findViewById<Button>(R.id.validateLoginButton).performClick()

        val home = nextStarted("the home")
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        // The home intent carries the clear-top flag, so an existing home is brought forward with
        // the screens above it removed.
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        // The test polls PullData until Source changes, because the update reaches the backend
        // later; result_message holds the user as a JSON string.
        waitFor("the source update") {
            val user = JSONObject(backend("api/SPApp/PullData", JSONObject().put("id", id)).getString("result_message"))
            user.getString("Source") == "App Android"
        }
        // Logging in again adds no second row.
        assertEquals(1, users { it.getAll() }.size)
    }

    @Test
    fun rememberOpensTheRecoveryPageForTheTypedMail() {
        val remember = open(Remember::class.java)
        val button = remember.findViewById<Button>(R.id.loginBtn)
        assertFalse(button.isEnabled)
        type(remember, R.id.UserNameTextField to mail)
        assertTrue(button.isEnabled)
        button.performClick()
        val page = nextStarted("the recovery page")
        assertEquals(Intent.ACTION_VIEW, page.action)
        // The at-sign in the mail is percent-encoded as %40 in the query, and the expected value
        // changes no other character.
        assertEquals("https://appauth.airline.example/recuperar-cuenta?email=" + mail.replace("@", "%40"), page.dataString)
    }
}
