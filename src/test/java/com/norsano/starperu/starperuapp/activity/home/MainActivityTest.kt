package com.norsano.starperu.starperuapp.activity.home

import com.norsano.starperu.starperuapp.delegates.AppDelegate
import com.norsano.starperu.starperuapp.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun launcherOpensHomeWithSettingsBannersAndOrigins() {
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<MainActivity>
        val activity = Robolectric.buildActivity(cls, launch).setup().get()
        waitFor("origins") { activity.originsInfo.isNotEmpty() && AppDelegate.setting != null }
        assertEquals("LIM", activity.originsInfo[0].iata)
    }
}
