package com.norsano.starperu.starperuapp

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.norsano.starperu.starperuapp.models.AppDatabase
import com.norsano.starperu.starperuapp.models.UserDao
import com.norsano.starperu.starperuapp.utilities.CryptoFramework
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL
import java.time.Duration
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.TemporalAdjusters
import javax.net.ssl.HttpsURLConnection

/**
 * Runs the main looper, as the device would, until the condition holds: replies arrive from the
 * backend stand-in on Volley's and the app's own threads and reach the screens through the main
 * looper. Each turn lets one frame's time pass, so that views lay out again.
 */
fun waitFor(what: String, seconds: Int = 20, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + seconds * 1000L
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        if (condition()) return
        check(System.currentTimeMillis() < deadline) { "Timed out waiting for $what" }
        Thread.sleep(25)
    }
}

/** Starts the screen an intent names, as the system would. */
fun <T : Activity> start(intent: Intent): T {
    @Suppress("UNCHECKED_CAST")
    val screen = Class.forName(intent.component!!.className) as Class<T>
    return Robolectric.buildActivity(screen, intent).setup().get()
}

/** The next screen the app asked to start, from whichever thread it asked (permission prompts aside). */
fun nextStarted(what: String, seconds: Int = 20): Intent {
    val app = shadowOf(RuntimeEnvironment.getApplication())
    var intent: Intent? = null
    waitFor(what, seconds) {
        intent = app.nextStartedActivity
        while (intent?.action == "android.content.pm.action.REQUEST_PERMISSIONS") intent = app.nextStartedActivity
        intent != null
    }
    return intent!!
}

fun <T : Activity> startNext(what: String): T = start(nextStarted(what))

/** Whether the app asked to start no screen (permission prompts aside). */
fun noneStarted(): Boolean = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
    .none { it.action != "android.content.pm.action.REQUEST_PERMISSIONS" }

/** The dialog shown last, once one showing is there. */
fun waitForDialog(what: String, seconds: Int = 20, shown: (Dialog) -> Boolean = { true }): Dialog {
    waitFor(what, seconds) { ShadowDialog.getLatestDialog()?.let { it.isShowing && shown(it) } == true }
    return ShadowDialog.getLatestDialog()
}

fun Dialog.message(): String = findViewById<TextView>(android.R.id.message)?.text?.toString().orEmpty()

fun Dialog.title(): String =
    findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString().orEmpty()

fun string(id: Int): String = RuntimeEnvironment.getApplication().getString(id)

/** Every view of the tree, this one first. */
fun View.tree(): List<View> =
    listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).tree() } else emptyList()

/** Every view of the tree that is a T. */
inline fun <reified T : View> View.all(): List<T> = tree().filterIsInstance<T>()

fun View.byText(text: String): View = all<TextView>().first { it.text.toString() == text }

/** The first day of that kind at least three weeks ahead, so the stand-in's timetable flies it. */
fun day(dayOfWeek: DayOfWeek, weeksLater: Long = 0): LocalDate =
    LocalDate.now().plusWeeks(3 + weeksLater).with(TemporalAdjusters.nextOrSame(dayOfWeek))

/** Runs on another thread, as Room does not take queries on the main thread. */
fun <T> users(block: (UserDao) -> T): T {
    var result: T? = null
    val thread = Thread { result = block(AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).userDao()) }
    thread.start()
    thread.join()
    @Suppress("UNCHECKED_CAST")
    return result as T
}

/** Calls the backend stand-in directly, with the app's encrypted body; the reply's JSON. */
fun backend(path: String, body: JSONObject? = null, encrypted: Boolean = true): JSONObject {
    var reply: JSONObject? = null
    val thread = Thread {
        val connection = URL("https://backend.example/$path").openConnection() as HttpsURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        val sent = if (body == null) "" else if (encrypted) {
            JSONObject().put("data", CryptoFramework.EncryptData(body.toString())).toString()
        } else body.toString()
        connection.outputStream.use { it.write(sent.toByteArray()) }
        reply = JSONObject(connection.inputStream.readBytes().decodeToString())
    }
    thread.start()
    thread.join()
    return reply!!
}

/** A user registered (and so logged in) at the stand-in; its id. */
fun registerAtBackend(name: String, mail: String, pass: String): Int = backend(
    "api/App/RegisterNewUser",
    JSONObject().put("name", name).put("lastname", "Prueba").put("mail", mail).put("phone", "999888777")
        .put("pass", CryptoFramework.EncryptData(pass)).put("source", "App Android")
).getInt("result_userId")
