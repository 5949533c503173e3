package com.norsano.starperu.starperuapp

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper, as the device would, until the condition holds: replies arrive from the
 * backend stand-in on Volley's and the app's own threads and reach the screens through the main
 * looper.
 */
fun waitFor(what: String, seconds: Int = 20, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + seconds * 1000L
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < deadline) { "Timed out waiting for $what" }
        Thread.sleep(25)
    }
}
