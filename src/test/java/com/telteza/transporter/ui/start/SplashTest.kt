/*
 * Runs the splash against the test backend and checks where it goes. With a stored session it
 * opens the map after 1.5 seconds and replaces the session's token. Without one, it asks for
 * location and then opens login or the language chooser. An uncaught exception records a crash
 * flag that makes the next application start go to the splash. Two top-level helpers are shared
 * with the other start tests: prefsDao reads the app's preferences file, and started names the
 * activity last started.
 */
package com.telteza.transporter.ui.start

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import com.telteza.transporter.AppTest
import com.telteza.transporter.application.MyApplication
import com.telteza.transporter.data.local.data.SessionManager
import com.telteza.transporter.data.local.data.UserConfig
import com.telteza.transporter.data.local.data.sharedPreferance.PrefsDao
import com.telteza.transporter.ui.chooseCountryLanguage.ChooseCountryLanguageActivity
import com.telteza.transporter.ui.login.LoginActivity
import com.telteza.transporter.ui.map.MapsActivity
import com.telteza.transporter.ui.splash.SplashActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** Helpers of the start tests: the app's prefs and the screen an activity started. */
val AppTest.prefsDao get() = PrefsDao(app.getSharedPreferences(PrefsDao.PREFS_NAME, Context.MODE_PRIVATE))

/**
 * Returns null when the activity started nothing, otherwise the class name of the next started
 * intent's component. Each call takes that intent off the shadow's queue, so a second call sees
 * the one after it.
 */
fun started(activity: Activity): String? = shadowOf(activity).nextStartedActivity?.component?.className

/** J1: the splash decides where a later start goes; a crash flag restarts the app at the splash. */
class SplashTest : AppTest() {

    private val location = arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)

    /**
     * firstRun is set to "false" before each build, so the splash treats the start as a later one.
     */
    private fun splash(): SplashActivity {
        prefsDao.firstRun = "false"
        return Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    }

    /** The rider's token as the backend's do_login hands it out on a phone sign-in. */
    private fun logIn(phone: String): String {
        // Posts straight to the server whose base address comes from the transporter.server system
        // property, without the app's ServerManager. This way the token exists before any screen
        // starts. The token is read from the answer's data object.
        val http = URL(System.getProperty("transporter.server") + "/transporter/jo/do_login").openConnection() as HttpURLConnection
        http.doOutput = true
        http.setRequestProperty("Content-Type", "application/json")
        http.outputStream.use { it.write("""{"phone":"$phone"}""".toByteArray()) }
        return JSONObject(http.inputStream.reader().readText()).getJSONObject("data").getString("auth_token")
    }

    @Test
    fun aStoredSessionOpensTheMapAfterTheDelayAndRefreshesTheToken() {
        backend.addUser("+962791234567", "Rider")
        val token = logIn("+962791234567")
        SessionManager(app).createLoginSession(UserConfig(uname = "Rider", phone = "+962791234567", auth_token = token))
        prefsDao.fireBaseToken = "fcm-token"
        val splash = splash()
        // At 1400 ms nothing has started, and at 1500 ms the map has. This pins the splash's delay
        // between those two times.
        idleFor(1400)
        assertNull(started(splash))
        idleFor(100)
        assertEquals(MapsActivity::class.java.name, started(splash))
        assertTrue(splash.isFinishing)
        await { SessionManager(app).getUserDetails().auth_token != token }
        val fresh = SessionManager(app).getUserDetails()
        // The refreshed token replaces the one from logIn and is 32 characters long, while the
        // phone and name stay the same.
        assertEquals(32, fresh.auth_token.length)
        assertEquals("+962791234567" to "Rider", fresh.phone to fresh.uname)
        assertEquals("fcm-token", prefsDao.fireBaseToken)
        // save_fcmtoken: the installation's token, kept by the backend for the rider
        await { backend.users().single()["fcm_token"].toString().isNotEmpty() }
    }

    @Test
    fun withoutASessionLocationIsAskedForThenLoginOrTheLanguageScreenOpens() {
        backend
        val splash = splash()
        idleFor(1500)
        val asked = shadowOf(splash).lastRequestedPermission
        // The request uses the splash's code 5550 and asks for fine and coarse location together.
        assertEquals(5550, asked.requestCode)
        assertEquals(location.toList(), asked.requestedPermissions.toList())
        // A denied result starts nothing, and a granted one opens login. The app is granted the
        // permissions first, so that a check of the held permissions agrees with the result.
        splash.onRequestPermissionsResult(5550, location, intArrayOf(PERMISSION_DENIED, PERMISSION_DENIED))
        assertNull(started(splash))
        shadowOf(app).grantPermissions(*location)
        splash.onRequestPermissionsResult(5550, location, intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED))
        assertEquals(LoginActivity::class.java.name, started(splash))

        // permission held: straight on; the language left unchosen on the first run sends the rider to choose it
        val granted = splash()
        idleFor(1500)
        assertEquals(LoginActivity::class.java.name, started(granted))
        prefsDao.firstlangugeSet = "false"
        val unchosen = splash()
        idleFor(1500)
        assertEquals(ChooseCountryLanguageActivity::class.java.name, started(unchosen))
    }

    @Test
    fun aCrashIsRecordedAndTheNextStartBeginsAtTheSplash() {
        val crashes = app.getSharedPreferences("MyApp", Context.MODE_PRIVATE)
        // The application's default handler receives the exception directly, and it must store
        // KEY_APP_CRASHED as true in the MyApp preferences.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("crash"))
        assertTrue(crashes.getBoolean("KEY_APP_CRASHED", false))
        // Koin is stopped first so that the application's onCreate can start its context again in
        // the same process.
        stopKoin()
        (app as MyApplication).onCreate()
        val start = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, start.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, start.flags)
        assertFalse(crashes.getBoolean("KEY_APP_CRASHED", true))
    }
}
