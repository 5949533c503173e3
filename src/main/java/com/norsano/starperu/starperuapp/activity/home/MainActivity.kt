/*
 * Drives the home screen. It sets up notification channels, the navigation drawer and the home
 * buttons, then starts several independent background loads whose results land in shared fields or
 * in AppDelegate. onCreate fixes the call order: the Room DAO is created before the logged-user
 * check reads it, and the content view is set before any listener is attached. Each network call
 * builds its own Volley queue on a plain thread. Responses fill originsInfo, AppDelegate.setting,
 * the banner list or the welcome header, and most failures are only printed. Drawer rows and
 * social buttons hand off to outside viewers through ACTION_VIEW intents.
 */
package com.norsano.starperu.starperuapp.activity.home

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonArrayRequest
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.navigation.NavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.norsano.starperu.starperuapp.R
import com.norsano.starperu.starperuapp.activity.WebCheckInActivity
import com.norsano.starperu.starperuapp.activity.account.SelectLoginTypeActivity
import com.norsano.starperu.starperuapp.activity.reservations.Res_SearchActivity
import com.norsano.starperu.starperuapp.activity.reservations.modals.BannerDialog
import com.norsano.starperu.starperuapp.delegates.AppDelegate
import com.norsano.starperu.starperuapp.models.AppDatabase
import com.norsano.starperu.starperuapp.models.UserDao
import com.norsano.starperu.starperuapp.models.promocode.Banners
import com.norsano.starperu.starperuapp.models.promocode.DataBanner
import com.norsano.starperu.starperuapp.models.vigia.VigiaAppSetting
import com.norsano.starperu.starperuapp.models.vigia.VigiaDestino
import com.norsano.starperu.starperuapp.models.vigia.VigiaResult
import com.norsano.starperu.starperuapp.utilities.CryptoFramework

import org.json.JSONObject

/**
 * Acts as its own drawer item listener, which setDelegates registers on the NavigationView.
 */
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set by setModels. Because the property is lateinit, any method that reads it before that
     * call throws.
     */
    lateinit var userDao: UserDao
    lateinit var appDb: AppDatabase
    val TAG = "MainActivity"
    /**
     * Filled only by appending in the setOnlineProcess response. It stays empty until that request
     * answers, and the reservations button forwards whatever it holds at click time.
     */
    var originsInfo : ArrayList<VigiaDestino> = ArrayList()
    private lateinit var firebaseAnalytics : FirebaseAnalytics
    /**
     * Assigned a new list at the start of every getBanners call, so it is always initialised
     * before the response or error paths clear or replace it.
     */
    lateinit var bannersData : ArrayList<DataBanner>
    /**
     * Banner transition time taken from the server response, or 0 when the response omits it. It
     * is passed straight to BannerDialog.
     */
    var duracionBanner : Int = 0
    /**
     * Counts banner retries for this activity instance. It is only ever incremented, so at most
     * three retries happen over the instance's lifetime.
     */
    var intentosBanner = 0
    private lateinit var fusedLocationClient: FusedLocationProviderClient



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        // On Android 13 and newer, posting notifications needs a runtime grant. Request code 1001
        // is the one onRequestPermissionsResult checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1001)
            }
        }
        // The token fetch is asynchronous. On success the token, which may be null, goes into
        // AppDelegate.deviceToken; on failure that field keeps its previous value.
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.w(TAG, "getInstanceId failed", task.exception)
                return@OnCompleteListener
            }
            val token = task.result?.token
            AppDelegate.deviceToken = token
        })

        // Channels exist only from API 26. Once a channel is created, its importance and sound
        // belong to the user and system, so later edits to these values do not reach devices that
        // already have the channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.star_channel)
            val descriptionText = getString(R.string.star_channel_des)
            val importance = NotificationManager.IMPORTANCE_HIGH
            // High-importance channel. Its id must match the id used when notifications are posted
            // to it.
            val channel = NotificationChannel("SafetyPayNotificationsChannel", name, importance).apply {
                description = descriptionText
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            }

            val audioAttributes = AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build()
            // The sound is the raw resource named airport inside this package, addressed by an
            // android.resource URI.
            channel.setSound(Uri.parse("android.resource://" + applicationContext.packageName + "/raw/airport"), audioAttributes)

            val name2 = getString(R.string.star_promo_channel)
            val descriptionText2 = getString(R.string.star_promo_channel_des)
            val importance2 = NotificationManager.IMPORTANCE_DEFAULT
            // Second channel with default importance but the same sound and lockscreen visibility
            // as the first.
            val channel2 = NotificationChannel("StarNotificationsChannel", name2, importance2).apply {
                description = descriptionText2
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            }

            channel2.setSound(Uri.parse("android.resource://" + applicationContext.packageName + "/raw/airport"), audioAttributes)

            val notificationManager: NotificationManager =
                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Both channels are registered in one call. Calling again with existing ids does not
            // reset changes the user has made.
            notificationManager.createNotificationChannels(mutableListOf(channel, channel2))
        }
        
        // Order matters here: setModels must run before updateHomeForLoggedUser reads userDao, and
        // setDelegates needs the content view set above.
        setModels()
        setDelegates()
        getSettings()
        updateHomeForLoggedUser()
        setOnlineProcess()
        getLocation()
        // The custom menu image opens the drawer from the left edge, alongside the toolbar toggle
        // built in setDelegates.
        val menuButton = findViewById<ImageView>(R.id.imageView5)
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        menuButton.setOnClickListener{
            drawerLayout.openDrawer(Gravity.LEFT)
        }
        clickMenu()
        getBanners()
    }


    /**
     * Each drawer row opens a fixed web page with ACTION_VIEW, leaving the choice of viewer to the
     * system.
     */
    fun clickMenu(){
        findViewById<LinearLayoutCompat>(R.id.linearServCli).setOnClickListener {
            val action = Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.carrier.example/es/app/servicio_al_cliente"))
            startActivity(action)
        }
        findViewById<LinearLayoutCompat>(R.id.linearServEsp).setOnClickListener {
            val action = Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.carrier.example/es/app/servicios_especiales"))
            startActivity(action)
        }
        findViewById<LinearLayoutCompat>(R.id.linearViajGru).setOnClickListener {
            val action = Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.carrier.example/es/app/viajes_grupales"))
            startActivity(action)
        }
        findViewById<LinearLayoutCompat>(R.id.linearOficina).setOnClickListener {
            val action = Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.carrier.example/es/app/oficinas"))
            startActivity(action)
        }
        findViewById<LinearLayoutCompat>(R.id.linearSobremi).setOnClickListener{
            val action = Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.carrier.example/es/app/sobre_mi_equipaje"))
            startActivity(action)
        }
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the notification request (code 1001) is examined; the location request with code 1
        // from setDelegates falls through.
        if (requestCode == 1001) {
            if (grantResults.isNotEmpty()) {
                val granted = grantResults[0] == PackageManager.PERMISSION_GRANTED
            }
        }
    }
    fun getBanners(){
        bannersData = ArrayList()
        Thread {
            val queue = Volley.newRequestQueue(baseContext)

            // GET request with no body. Gson maps the whole JSON object to Banners.
            val request = JsonObjectRequest(
                    Request.Method.GET, "https://auth.carrier.example/api/obtener-popup-app", null,
                    Response.Listener { response ->
                        val gson = Gson()
                        val banner = gson.fromJson(response.toString(), Banners::class.java)
                        when {
                            // Any status other than 200 empties the list and shows nothing.
                            banner.status != 200 -> {
                                bannersData.clear()
                            }
                            else -> {
                                // Example: status 200 with two entries and a null transition
                                // stores the two entries, sets duracionBanner to 0 and shows the
                                // dialog once.
                                if (!banner.data.isNullOrEmpty()){
                                    bannersData = banner.data
                                    if (banner.transition != null) {
                                        duracionBanner = banner.transition
                                    } else {
                                        duracionBanner = 0
                                    }

                                    // The dialog is shown as a fragment through
                                    // supportFragmentManager, so the call is posted to the UI
                                    // thread.
                                    runOnUiThread {
                                        BannerDialog(bannersData, duracionBanner, this).show(supportFragmentManager, "BannerDialog")
                                    }
                                } else bannersData.clear()
                            }
                        }
                        // The queue served its one request; its threads end here.
                        queue.stop()
                    },
                    {
                        print(it.message)
                        Log.e("Vigia error", it.message.toString())
                        queue.stop()
                        // A network or parse error starts a full new attempt with a fresh queue
                        // and an empty list, after a pause that grows each time, at most three times.
                        if (intentosBanner < 3) {
                            // Example: the first failure waits 2000 ms, the second 4000 ms and the
                            // third 6000 ms; after the third retry no further attempt is made.
                            intentosBanner++
                            Handler(Looper.getMainLooper()).postDelayed({ getBanners() }, 2000L * intentosBanner)
                        }
                    })

            queue.add(request)
            queue.start()
        }.start()

    }
    /**
     * Reads only the cached last fix, without requesting a new one, and records its locality as
     * the analytics user property City.
     */
    fun getLocation() {
        fusedLocationClient.lastLocation
                .addOnSuccessListener { location : Location? ->
                    // Got last known location. In some rare situations this can be null.
                    if (location != null) {
                        // Reverse geocoding can block, so it runs on its own thread.
                        Thread{
                            val geocoder = Geocoder(this)
                            val latitude = location.latitude
                            val longitude = location.longitude
                            try {
                                // Asks for one address. A null or empty list and any geocoder
                                // exception all end in the catch, which records NA.
                                val addresses = geocoder.getFromLocation(latitude, longitude, 1)
                                firebaseAnalytics.setUserProperty("City", addresses?.get(0)!!.locality)

                            }catch (e: Exception){
                                firebaseAnalytics.setUserProperty("City", "NA")

                            }
                        }.start()
                    }
                }
    }

    /**
     * Fetches app parameters with a POST that has no body and stores the parsed object in
     * AppDelegate.setting for other screens. On error only the message is printed, and the
     * previous setting stays.
     */
    fun getSettings(){
        Thread {
            val queue = Volley.newRequestQueue(this)
            Log.println(Log.INFO, "Url", "https://api.carrier.example/api/SPApp/GetParams")

            val request = JsonObjectRequest(
                    Request.Method.POST, "https://api.carrier.example/api/SPApp/GetParams", null,
                    Response.Listener { response ->
                        Log.println(Log.INFO, "Vigia Result", response.toString())
                        val gson = Gson()
                        val setting = gson.fromJson(response.toString(), VigiaAppSetting::class.java)
                        AppDelegate.setting = setting

                    },
                    {
                        print(it.message)
                    })

            queue.add(request)
            queue.start()
        }.start()
    }


    /**
     * Validates the stored session with the server and, if it is accepted, switches the header to
     * the welcome state.
     */
    fun updateHomeForLoggedUser(){
        Thread {
            // Room queries must not run on the main thread, hence the background thread. With no
            // stored user nothing is sent, and the header keeps its logged-out look.
            val user = userDao.getAllOrderedDescById()
            if(user.isNotEmpty()){
                val queue = Volley.newRequestQueue(this)
                val obj = JSONObject()

                // The payload {"id": vigiaId} is serialised, encrypted by CryptoFramework and sent
                // as the single field data.
                obj.put("id", user[0].vigiaId)

                val jsonObject = JSONObject()
                jsonObject.put("data", CryptoFramework.EncryptData(obj.toString()))

                val request = JsonObjectRequest(
                        Request.Method.POST, "https://api.carrier.example/api/SPApp/ValidateToken", jsonObject,
                        Response.Listener { response ->
                            Log.println(Log.INFO, "Vigia Result", response.toString())
                            val gson = Gson()
                            val res = gson.fromJson(response.toString(), VigiaResult::class.java)
                            // result_code 1 means the session is accepted. Any other code only
                            // clears needsHomeUpdate, and a network error leaves that flag
                            // untouched.
                            if(res.result_code == 1){
                                AppDelegate.needsHomeUpdate = false
                                runOnUiThread{
                                    findViewById<TextView>(R.id.welcomeLabel).text = "Bienvenido, ${user[0].name}"

                                    // The login and logout controls are toggled through alpha
                                    // alone, and logOutUser mirrors these three settings.
                                    findViewById<ImageView>(R.id.LogInButton).alpha = 0f
                                    findViewById<TextView>(R.id.welcomeLabel).alpha = 1f
                                    findViewById<Button>(R.id.LogOutButton).alpha = 1f
                                }
                            }else{
                                AppDelegate.needsHomeUpdate = false
                            }
                        },
                        {
                            print(it.message)
                        })

                queue.add(request)
                queue.start()
            }
        }.start()
        
    }
    
    /**
     * Wires the drawer toggle, the home buttons and the drawer listener. It also asks for coarse
     * and fine location when coarse location is not granted.
     */
    fun setDelegates(){
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val permission = android.Manifest.permission.ACCESS_COARSE_LOCATION
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION), 1)
        }
        // Calling syncState after adding the listener makes the toolbar icon match the drawer's
        // current state.
        val toggle = ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()

        findViewById<Button>(R.id.checkInHomeButton).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("source", "App Android")
            firebaseAnalytics.logEvent("SP_UsuarioIniciaCheckInWeb", bundle)
            var action : Intent = Intent(this, WebCheckInActivity::class.java)
            startActivity(action)
        }


        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        // A null tint keeps the menu icons in their own colours instead of the default tint.
        navigationView.itemIconTintList = null
        navigationView.setNavigationItemSelectedListener(this)

        findViewById<Button>(R.id.reservationsHomeButton).setOnClickListener {

            fun openReservationsView(){
                var action : Intent = Intent(this, Res_SearchActivity::class.java)
                // originsInfo is passed as a parcelable list, so VigiaDestino has to stay
                // Parcelable for this call to compile.
                action.putParcelableArrayListExtra("originsInfo", originsInfo)
                startActivity(action)
            }
            
            openReservationsView()

        }

        findViewById<ImageView>(R.id.LogInButton).setOnClickListener {
            var nextIntent = Intent(this, SelectLoginTypeActivity::class.java)
            startActivity(nextIntent)
        }
    }

    /**
     * Opens the app database and takes its user DAO; every later userDao access depends on this
     * call.
     */
    fun setModels(){
        appDb = AppDatabase.getDatabase(this)
        userDao = appDb.userDao()
    }

    /**
     * Loads the origin list that reservations uses. Each array element is parsed separately into
     * VigiaDestino and appended, so a second call would add duplicates.
     */
    fun setOnlineProcess(){

        Thread {
            val queue = Volley.newRequestQueue(this)

            val request = JsonArrayRequest(
                    Request.Method.GET, "https://api.carrier.example/api/SPApp/GetOrigins", null,
                    Response.Listener { response ->
                        val gson = Gson()
                        Log.println(Log.INFO, "Response", response.toString())
                        val dataCount = response.length()
                        for (i in 0 until dataCount) {
                            originsInfo.add(gson.fromJson(response.get(i).toString(), VigiaDestino::class.java))
                        }
                    },
                    {
                        print(it.message)
                    })

            queue.add(request)
            queue.start()
        }.start()

    }

    /**
     * Takes a View, the signature that layout onClick attributes require. It runs on a thread for
     * the Room read and sends {"userid": vigiaId}, encrypted and wrapped in the same way as
     * updateHomeForLoggedUser.
     */
    fun logOutUser(view: View) {
        Thread {
            val user = userDao.getAllOrderedDescById()
            if(user.isNotEmpty()){
                val queue = Volley.newRequestQueue(this)
                val obj = JSONObject()

                obj.put("userid", user[0].vigiaId)

                val jsonObject = JSONObject()
                jsonObject.put("data", CryptoFramework.EncryptData(obj.toString()))

                val request = JsonObjectRequest(
                        Request.Method.POST, "https://api.carrier.example/api/SPApp/LogOut", jsonObject,
                        Response.Listener { response ->
                            Log.println(Log.INFO, "Vigia Result", response.toString())
                            val gson = Gson()
                            val res = gson.fromJson(response.toString(), VigiaResult::class.java)
                            // Only on result_code 1 is the sign-out logged to analytics with mail,
                            // id and source, and the header put back to its logged-out state.
                            if(res.result_code == 1){
                                val bundle = Bundle()
                                bundle.putString("mail", user[0].mail)
                                bundle.putString("id", user[0].vigiaId!!.toString())
                                bundle.putString("source", user[0].source)
                                firebaseAnalytics.logEvent("SP_UsuarioCierraSesion", bundle)
                                runOnUiThread{
                                    findViewById<TextView>(R.id.welcomeLabel).text = "Bienvenido, "

                                    findViewById<ImageView>(R.id.LogInButton).alpha = 1f
                                    findViewById<TextView>(R.id.welcomeLabel).alpha = 0f
                                    findViewById<Button>(R.id.LogOutButton).alpha = 0f
                                }
                            }
                        },
                        {
                            print(it.message)
                        })

                queue.add(request)
                queue.start()
            }
        }.start()


    }

    /**
     * Back first closes an open drawer; only when the drawer is closed does the activity handle
     * back normally.
     */
    override fun onBackPressed() {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
            if(AppDelegate.needsHomeUpdate){
                Log.println(Log.INFO, "Holi", "holi")
            }
        }
    }

    /**
     * Returns true for every item, so all action bar items count as consumed here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        return when (item.itemId) {
            else -> true
        }
    }

    /**
     * Every drawer item only closes the drawer and is reported as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Tries the app first by restricting the intent to its package. If that package is not
     * installed, ActivityNotFoundException falls back to opening the web page in any viewer.
     */
    fun openInstagram(view: View) {
        val uri = Uri.parse("https://www.instagram.com/carrier_example")
        val appIntent = Intent(Intent.ACTION_VIEW, uri)

        appIntent.setPackage("com.instagram.android")

        try {
            startActivity(appIntent)
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.instagram.com/carrier_example/")))
        }

    }
    /**
     * Same fallback as openInstagram: an app-specific URI is used for the app, and a web URL
     * otherwise.
     */
    fun openFacebook(view: View) {
        val uri = Uri.parse("fb://page/100000000000")
        val appIntent = Intent(Intent.ACTION_VIEW, uri)

        appIntent.setPackage("com.facebook.katana")

        try {
            startActivity(appIntent)
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/carrier.example")))
        }

    }


}
