package com.telteza.transporter.ui.map

import android.Manifest
import android.app.Activity
import android.content.Context
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.room.Room
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.telteza.transporter.AppTest
import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.SessionManager
import com.telteza.transporter.data.local.data.UserConfig
import com.telteza.transporter.data.local.data.remote.api.HttpMethod
import com.telteza.transporter.data.local.data.remote.api.ServerManager
import com.telteza.transporter.data.local.data.remote.api.UrlAPIs
import com.telteza.transporter.data.local.data.remote.api.callBackApi
import com.telteza.transporter.data.local.data.roomLocation.AppDatabase
import com.telteza.transporter.data.local.data.sharedPreferance.PrefsDao
import com.telteza.transporter.helper.Common
import com.telteza.transporter.ui.splash.userConfig
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.util.Locale

/** What the map tests share: a signed-in rider, the map screen, and the host's location fixes and addresses. */
@Config(shadows = [HostGeocoder::class, HostFilter::class])
abstract class MapTest : AppTest() {

    val prefs: PrefsDao get() = GlobalContext.get().get()

    /** A rider the backend knows, logged in through `do_login` and kept in the session as the login screen keeps it. */
    fun signIn(phone: String = "+962790000001", name: String = "Rana"): UserConfig {
        backend.addUser(phone, name)
        val token = JSONObject(call(HttpMethod.POST, UrlAPIs.instance.do_login, mapOf("phone" to phone))).getString("auth_token")
        userConfig = UserConfig(uname = name, fullname = name, phone = phone, auth_token = token)
        SessionManager.createSession(app).createLoginSession(userConfig)
        isLoadingLocations = false
        currentLocationPickup = null
        return userConfig
    }

    /** Sends `add_location` as the save screen does, for the signed-in rider. */
    fun savePlace(name: String, address: String, lat: Double, lng: Double) = call(HttpMethod.POST, UrlAPIs.instance.add_location,
        mapOf("name" to name, "lat" to lat.toString(), "lang" to lng.toString(), "address" to address))

    /** The rider's places as the backend lists them (`get_locations`). */
    fun serverPlaces() = call(HttpMethod.GET, UrlAPIs.instance.getLocations, mapOf())

    private fun call(method: HttpMethod, url: String, params: Map<String, Any?>): String {
        var answer: String? = null
        ServerManager.instance.callApi(app, method, url, params, object : callBackApi {
            override fun SUCCESS(jsonObject: String) { answer = jsonObject }
            override fun EMPTY(StatusError: Boolean) { answer = "[]" }
            override fun ERROR(jsonObject: String) { answer = jsonObject }
            override fun FAILER(jsonObject: String) { answer = jsonObject }
            override fun NO_INTERNET() { answer = "no connection" }
            override fun ERROR_MSG(msg: String) { answer = msg }
        })
        await { answer != null }
        return answer!!
    }

    /** The places kept on the device (Room, as the screens open it). */
    fun storedPlaces() = Room.databaseBuilder(app, AppDatabase::class.java, "LocationSaved").allowMainThreadQueries().build()
        .locationDao().getAll().map { it.name }

    /**
     * The map screen as the launcher's splash opens it for a stored session (after it fetched the service-area
     * patterns), with location allowed (unless not [allowed]), the map ready and the where-to panel in place.
     */
    fun openMap(allowed: Boolean = true): MapsActivity {
        if (allowed) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        prefs.firstRun = "false"
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        await { GlobalContext.get().get<Common>().regions != null }
        idleFor(1500)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MapsActivity::class.java.name, next.component!!.className)
        val maps = Robolectric.buildActivity(MapsActivity::class.java, next).setup().get()
        await { maps.findViewById<View>(R.id.recyclerView) != null }
        return maps
    }

    fun googleMap(activity: MapsActivity): GoogleMap =
        (activity.supportFragmentManager.findFragmentById(R.id.mapFragmentContainer) as SupportMapFragment).googleMap

    /** The location manager a context reaches (each context has its own here, with its own listeners). */
    fun locations(context: Context) = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    private fun shown(screen: Activity, text: String): View? {
        fun find(v: View): View? = if (v is TextView && v.isShown && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(screen.window.decorView)
    }

    /** Whether a view on the screen (the activity's window, banners included) shows exactly this text. */
    fun shows(screen: Activity, text: String) = text in shownTexts(screen)

    /** The rider's tap on the text shown: the click goes to the nearest view around it that takes clicks. */
    fun tap(screen: Activity, text: String) {
        var v = shown(screen, text) ?: throw AssertionError("'$text' is not shown")
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
    }

    /** The dialog shown last, and its message. */
    fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    /** A fix of the GPS provider, as the device reports it to the screen's listeners. */
    fun fix(screen: Context, lat: Double, lng: Double) = shadowOf(locations(screen)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = lng; accuracy = 5f; time = System.currentTimeMillis()
        elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    })

    /** A place the host's geocoder knows from now on. */
    fun geocodes(line: String, locality: String, lat: Double, lng: Double) {
        HostGeocoder.places.add(Address(Locale.ENGLISH).apply {
            setAddressLine(0, line); this.locality = locality; latitude = lat; longitude = lng
        })
    }

}

/**
 * Android's Filter as the device runs it: performFiltering on a worker thread, publishResults back on the main
 * looper. Robolectric's runs both at once on the calling thread, where the Places answer may not be awaited.
 */
@Implements(Filter::class)
class HostFilter {
    @RealObject
    lateinit var filter: Filter

    @Implementation
    protected fun filter(constraint: CharSequence?, listener: Filter.FilterListener?) {
        val main = Handler(Looper.getMainLooper())
        val resultsClass = Class.forName("android.widget.Filter\$FilterResults")
        Thread {
            val results = ReflectionHelpers.callInstanceMethod<Any>(filter, "performFiltering",
                ClassParameter.from(CharSequence::class.java, constraint))
            main.post {
                ReflectionHelpers.callInstanceMethod<Any>(filter, "publishResults", ClassParameter.from(CharSequence::class.java, constraint),
                    ClassParameter(resultsClass, results))
                listener?.onFilterComplete(if (results == null) -1 else ReflectionHelpers.getField<Int>(results, "count"))
            }
        }.start()
    }
}
