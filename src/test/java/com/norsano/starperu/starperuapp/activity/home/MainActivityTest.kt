/*
 * Checks the home screen end to end against the test backend: what a launcher start loads
 * (settings, notification channels, banners, origins), banners kept across a rotation, the
 * greeting for a stored user, logging out, and where each link and button leads. Every test starts
 * without a stored user. storeLoggedInUser registers one at the backend and stores the same id
 * locally, and together these count as logged in unless the backend has ended the session.
 */
package com.norsano.starperu.starperuapp.activity.home

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import com.norsano.starperu.starperuapp.R
import com.norsano.starperu.starperuapp.activity.WebCheckInActivity
import com.norsano.starperu.starperuapp.activity.account.SelectLoginTypeActivity
import com.norsano.starperu.starperuapp.activity.reservations.Res_SearchActivity
import com.norsano.starperu.starperuapp.activity.reservations.modals.BannerDialog
import com.norsano.starperu.starperuapp.backend
import com.norsano.starperu.starperuapp.byText
import com.norsano.starperu.starperuapp.delegates.AppDelegate
import com.norsano.starperu.starperuapp.models.User
import com.norsano.starperu.starperuapp.models.vigia.VigiaDestino
import com.norsano.starperu.starperuapp.nextStarted
import com.norsano.starperu.starperuapp.noneStarted
import com.norsano.starperu.starperuapp.registerAtBackend
import com.norsano.starperu.starperuapp.start
import com.norsano.starperu.starperuapp.users
import com.norsano.starperu.starperuapp.waitFor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun noStoredUser() {
        users { dao -> dao.getAll().forEach { dao.delete(it) } }
    }

    /** MainActivity through the launcher intent the manifest declares. */
    private fun launchHome(): MainActivity = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    /**
     * The nanoTime suffix keeps each mail new at the backend, and the local row mirrors the
     * registered user under the same id.
     */
    private fun storeLoggedInUser(name: String): Int {
        val mail = "$name.${System.nanoTime()}@correo.example"
        val id = registerAtBackend(name, mail, "clave123")
        users { it.insertAll(User(id, "", "Prueba", mail, name, "999888777", "App Android")) }
        return id
    }

    /**
     * Logged out means the greeting and the log-out button are at alpha 0 while the log-in image
     * is at alpha 1.
     */
    private fun loggedOut(home: MainActivity) =
        home.findViewById<TextView>(R.id.welcomeLabel).alpha == 0f &&
            home.findViewById<ImageView>(R.id.LogInButton).alpha == 1f &&
            home.findViewById<Button>(R.id.LogOutButton).alpha == 0f

    @Test
    fun launcherOpensHomeWithSettingsChannelsBannersAndOrigins() {
        val home = launchHome()
        // The test waits until all three are present before asserting any of them.
        waitFor("settings, origins and banners") {
            AppDelegate.setting != null && home.originsInfo.isNotEmpty() &&
                home.supportFragmentManager.findFragmentByTag("BannerDialog")?.view != null
        }
        assertEquals("PRD", AppDelegate.setting!!.environment)
        // Origins are compared in order, by IATA code.
        assertEquals(listOf("LIM", "CUZ", "AQP", "IQT", "TPP"), home.originsInfo.map { it.iata })
        val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertNotNull(notifications.getNotificationChannel("SafetyPayNotificationsChannel"))
        assertNotNull(notifications.getNotificationChannel("StarNotificationsChannel"))

        // Banners are ordered by link, so the one with a link shows first; tapping it opens it.
        val banners = home.supportFragmentManager.findFragmentByTag("BannerDialog") as BannerDialog
        assertEquals(2, banners.data.size)
        val image = banners.view!!.findViewById<View>(R.id.imgBanner)
        image.performClick()
        assertEquals(Uri.parse("https://www.airline.example/promociones/verano"), nextStarted("the banner link").data)
        // The next banner comes after the dialog's transition time; it has no link to open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000))
        banners.view!!.findViewById<View>(R.id.imgBanner).performClick()
        // noneStarted drains every started intent, so the tap on the linkless banner must have
        // started nothing apart from permission prompts.
        assertTrue(noneStarted())
        banners.view!!.findViewById<View>(R.id.img_cerrarDialog).performClick()
        // Closing removes the fragment, so a null tag lookup shows it is gone.
        waitFor("the banner dialog to close") { home.supportFragmentManager.findFragmentByTag("BannerDialog") == null }

        // The reservations button hands the loaded origins on.
        home.findViewById<Button>(R.id.reservationsHomeButton).performClick()
        val search = nextStarted("the search screen")
        assertEquals(Res_SearchActivity::class.java.name, search.component!!.className)
        // All five origins loaded by the home travel to the search screen as a parcelable list
        // extra.
        assertEquals(5, search.getParcelableArrayListExtra<VigiaDestino>("originsInfo")!!.size)
    }

    @Test
    fun theBannerDialogIsMadeAgainWithItsBannersAfterARotation() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor("the banner dialog") { home.get().supportFragmentManager.findFragmentByTag("BannerDialog")?.view != null }
        // recreate() destroys and rebuilds the activity as a rotation would; the dialog found
        // afterwards under the same tag must still hold both banners.
        home.recreate()
        assertEquals(2, (home.get().supportFragmentManager.findFragmentByTag("BannerDialog") as BannerDialog).data.size)
    }

    /**
     * Three launches in one test: no stored user, a stored user whose session the backend has
     * ended, and a stored user with a live session; only the last is greeted.
     */
    @Test
    fun storedUserWithAnOpenSessionIsGreeted() {
        val none = launchHome()
        waitFor("the home's origins") { none.originsInfo.isNotEmpty() }
        assertTrue("no stored user stays logged out", loggedOut(none))

        val id = storeLoggedInUser("Rosa")
        // Ends the backend session first, so the stored row alone does not count as logged in.
        backend("api/SPApp/LogOut", JSONObject().put("userid", id))
        // Setting the flag makes the next home check the session, and the wait below relies on
        // that check resetting it to false.
        AppDelegate.needsHomeUpdate = true
        val ended = launchHome()
        waitFor("the session check") { AppDelegate.needsHomeUpdate == false }
        assertTrue("a session the server ended stays logged out", loggedOut(ended))

        // A second stored user, this time with a live session, so the greeting shows this user's
        // name.
        storeLoggedInUser("Ana")
        val home = launchHome()
        waitFor("the greeting") { home.findViewById<TextView>(R.id.welcomeLabel).text == "Bienvenido, Ana" }
        assertEquals(1f, home.findViewById<TextView>(R.id.welcomeLabel).alpha)
        assertEquals(0f, home.findViewById<ImageView>(R.id.LogInButton).alpha)
        assertEquals(1f, home.findViewById<Button>(R.id.LogOutButton).alpha)
    }

    @Test
    fun logOutEndsTheSessionAndShowsTheLoggedOutHome() {
        val id = storeLoggedInUser("Luis")
        val home = launchHome()
        // The log-out button reaching full alpha shows that the session check has finished before
        // the button is tapped.
        waitFor("the greeting") { home.findViewById<Button>(R.id.LogOutButton).alpha == 1f }

        home.findViewById<Button>(R.id.LogOutButton).performClick()
        waitFor("the logged-out home") { loggedOut(home) }
        // Afterwards the backend reports the token invalid with result_code 0, so the log-out
        // reached the server and not only the screen.
        assertEquals(0, backend("api/SPApp/ValidateToken", JSONObject().put("id", id)).getInt("result_code"))
    }

    @Test
    fun homeLinksOpenTheirPages() {
        val home = launchHome()
        // This image opens the navigation drawer.
        home.findViewById<ImageView>(R.id.imageView5).performClick()
        // The drawer slides on draw frames, which Robolectric does not draw: one frame after the
        // slide's time settles it.
        val drawer = home.findViewById<DrawerLayout>(R.id.drawer_layout)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        drawer.computeScroll()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(drawer.isDrawerOpen(home.findViewById<View>(R.id.nav_view)))

        // Each row opens a view intent whose URL ends in its page name; nextStarted takes the
        // intents one at a time, so each click is checked before the next.
        val rows = mapOf(
            R.id.linearServCli to "servicio_al_cliente", R.id.linearServEsp to "servicios_especiales",
            R.id.linearViajGru to "viajes_grupales", R.id.linearOficina to "oficinas", R.id.linearSobremi to "sobre_mi_equipaje")
        for ((row, page) in rows) {
            home.findViewById<View>(row).performClick()
            val intent = nextStarted(page)
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals("https://www.carrier.example/es/app/$page", intent.dataString)
        }

        // Without the Instagram or Facebook app, both fall back to their web page.
        shadowOf(app).checkActivities(true)
        for (page in listOf("https://www.instagram.com/carrier_example/", "https://www.facebook.com/carrier.example")) {
            shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(page)),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        }
        home.window.decorView.byText("Instagram").performClick()
        assertEquals("https://www.instagram.com/carrier_example/", nextStarted("Instagram").dataString)
        home.window.decorView.byText("Facebook").performClick()
        assertEquals("https://www.facebook.com/carrier.example", nextStarted("Facebook").dataString)
        // Turned off again so that the later starts in this test are not checked.
        shadowOf(app).checkActivities(false)

        home.findViewById<Button>(R.id.checkInHomeButton).performClick()
        val checkIn = start<WebCheckInActivity>(nextStarted("check-in"))
        // The check-in screen has loaded its page into the WebView once it is started.
        assertEquals("https://checkin.example", shadowOf(checkIn.findViewById<WebView>(R.id.checkInWebView)).lastLoadedUrl)

        home.findViewById<ImageView>(R.id.LogInButton).performClick()
        assertEquals(SelectLoginTypeActivity::class.java.name, nextStarted("sign-in").component!!.className)
        // Tapping sign-in opens the login choice without finishing the home.
        assertFalse(home.isFinishing)
    }
}
