/*
 * Runs the app's home screen once under the test runner and waits, up to 30 seconds, until
 * settings, origins and the banner dialog's view have all arrived, then prints each of them in one
 * report.
 */
package com.norsano.starperu.starperuapp

import android.widget.Button
import android.widget.TextView
import com.norsano.starperu.starperuapp.activity.home.MainActivity
import com.norsano.starperu.starperuapp.activity.reservations.modals.BannerDialog
import com.norsano.starperu.starperuapp.delegates.AppDelegate
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The README's start command, not a test: opens MainActivity through the launcher intent under
 * Robolectric, the app's host here, with the backend stand-in running, and prints what the home
 * screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class HomeScreenLauncher {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val home = start<MainActivity>(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // The banner dialog counts only once its view exists, not merely once the fragment is
        // added.
        waitFor("the home screen's data", 30) {
            AppDelegate.setting != null && home.originsInfo.isNotEmpty() &&
                home.supportFragmentManager.findFragmentByTag("BannerDialog")?.view != null
        }
        val welcome = home.findViewById<TextView>(R.id.welcomeLabel)
        val banners = home.supportFragmentManager.findFragmentByTag("BannerDialog") as BannerDialog
        // The greeting's text is printed only at full alpha; a banner with a null or empty link
        // prints as having none.
        println("""
            |== Home screen (MainActivity) ==
            |Greeting:      ${if (welcome.alpha == 1f) welcome.text else "(logged out: log-in image shown)"}
            |Buttons:       ${home.findViewById<Button>(R.id.reservationsHomeButton).text}, ${home.findViewById<Button>(R.id.checkInHomeButton).text}
            |App setting:   ${AppDelegate.setting}
            |Banner dialog: ${banners.data.size} banners, every ${banners.transicion} ms: ${banners.data.map { it.imagen + " -> " + it.link.orEmpty().ifEmpty { "(no link)" } }}
            |Origins:       ${home.originsInfo.joinToString { "${it.nombre} (${it.iata})" }}
            |""".trimMargin())
    }
}
