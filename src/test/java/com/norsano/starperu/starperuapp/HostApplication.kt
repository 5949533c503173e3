package com.norsano.starperu.starperuapp

import android.app.Application
import com.google.firebase.provider.FirebaseInitProvider
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import java.io.File
import java.net.InetAddress
import java.net.Socket

/**
 * The host's part that Robolectric leaves out: it creates the content providers the manifest
 * declares (Firebase's init, Picasso's context), and waits for the backend stand-in, which the
 * build starts beside the tests, to take connections.
 */
class HostApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val deadline = System.currentTimeMillis() + 60_000
        while (true) {
            try {
                Socket("127.0.0.1", 443).close()
                break
            } catch (e: java.io.IOException) {
                check(System.currentTimeMillis() < deadline) { "The backend stand-in is not running on 127.0.0.1:443" }
                Thread.sleep(200)
            }
        }
        // The JDK reads jdk.net.hosts.file through an interruptible channel, and Volley's
        // queue.start() interrupts the dispatchers it restarts, so a lookup there can fail where a
        // device's resolver would not. Each name is resolved once here and kept (the JVM runs with
        // sun.net.inetaddr.ttl=-1).
        File(System.getProperty("jdk.net.hosts.file")).readLines().filter { !it.startsWith("#") }
            .flatMap { it.trim().split(Regex("\\s+")).drop(1) }.forEach { InetAddress.getByName(it) }
    }
}
