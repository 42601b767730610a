package com.telteza.transporter.ui.map

import android.Manifest
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import com.firebase.geofire.GeoFire
import com.firebase.geofire.GeoLocation
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.telteza.transporter.AppTest
import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.SessionManager
import com.telteza.transporter.data.local.data.UserConfig
import com.telteza.transporter.data.local.data.sharedPreferance.PrefsDao
import com.telteza.transporter.helper.Common
import com.telteza.transporter.ui.splash.SplashActivity
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter
import java.util.Locale

/** The host's geocoder: the addresses it knows, nearest first, within 2 km of the asked point. */
@Implements(Geocoder::class)
class HostGeocoder {
    companion object {
        val places = ArrayList<Address>()

        @Resetter
        @JvmStatic
        fun reset() = places.clear()

        fun dist(a: Address, lat: Double, lng: Double): Float {
            val d = FloatArray(1)
            Location.distanceBetween(a.latitude, a.longitude, lat, lng, d)
            return d[0]
        }
    }

    @Implementation
    protected fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        places.filter { dist(it, latitude, longitude) < 2000 }.sortedBy { dist(it, latitude, longitude) }.take(maxResults)
}

/** A signed-in rider on the map screen, reached from the splash as the app goes; the host's location and addresses. */
@Config(shadows = [HostGeocoder::class])
abstract class BookingTest : AppTest() {
    val here = LatLng(31.9630, 35.9100)
    val pickup = LatLng(31.9539, 35.9106)
    val dropOff = LatLng(31.9700, 35.8800)
    val aqaba = LatLng(29.5320, 35.0063)

    val common get() = GlobalContext.get().get<Common>()
    lateinit var map: MapsActivity
    lateinit var screen: ActivityController<MapsActivity>
    val gmap: GoogleMap get() = (map.supportFragmentManager.findFragmentById(R.id.mapFragmentContainer) as SupportMapFragment).googleMap

    fun place(at: LatLng, line: String, locality: String?) = HostGeocoder.places.add(Address(Locale.ENGLISH).apply {
        latitude = at.latitude; longitude = at.longitude; setAddressLine(0, line); this.locality = locality
    })

    fun openMap(at: LatLng? = here): MapsActivity {
        place(here, "Abdali Blvd, Amman", "Amman")
        place(pickup, "Rainbow St, Amman", "Amman")
        place(dropOff, "University St, Amman", "Amman")
        place(aqaba, "Corniche St, Aqaba", "Aqaba")
        val phone = "+962790000001"
        val uid = backend.addUser(phone, "Rana")
        val token = post("do_login", mapOf("phone" to phone)).getString("auth_token")
        // signed in to Auth as after the login (the account may be left from an earlier test)
        FirebaseAuth.getInstance().run { createUserWithEmailAndPassword("rana@example.com", "secret1"); signInWithEmailAndPassword("rana@example.com", "secret1") }
        SessionManager.createSession(app).createLoginSession(UserConfig(uname = "Rana", fullname = "Rana", userid = uid, auth_token = token, phone = phone))
        GlobalContext.get().get<PrefsDao>().firstRun = "false"
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        until { common.regions != null }
        pass(1500)
        screen = Robolectric.buildActivity(MapsActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
        map = screen.get()
        pass(1000)
        if (at != null) fix(at)
        return map
    }

    /** As AppTest.await, with the clock moving; a timeout tells what the screen shows. */
    fun until(done: () -> Boolean) = try {
        await(done = done)
    } catch (e: IllegalStateException) {
        throw AssertionError("timed out; the screen shows " + texts(), e)
    }

    fun fix(at: LatLng) {
        // the location manager the app's location client asked for (each context has its own here)
        shadowOf(map.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = at.latitude; longitude = at.longitude; accuracy = 5f
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        pass(2000)
    }

    /** The pickup and drop-off set by the centre pin, as the user drags the map under it. */
    fun pinTrip(from: LatLng = pickup, to: LatLng = dropOff) {
        view<View>(R.id.pickIcon).performClick()
        gmap.performPan(from)
        pass(100)
        view<View>(R.id.dropicon).performClick()
        gmap.performPan(to)
        pass(100)
    }

    /** Pickup and drop-off by the pin, Next, and the price panel once its price is in. */
    fun pricePanel(from: LatLng = pickup) {
        pinTrip(from = from)
        view<View>(R.id.nextBtn).performClick()
        until { price() != "--" }
        pass(1000)
    }

    fun price() = map.findViewById<TextView>(R.id.priceTxt)?.text?.toString() ?: "--"

    /** A driver as the driver app writes him: his GeoFire position, his availability and name, his push token. */
    fun driver(key: String, at: LatLng, available: Boolean = true) {
        val db = FirebaseDatabase.getInstance()
        GeoFire(db.getReference("Drivers")).setLocation(key, GeoLocation(at.latitude, at.longitude))
        db.getReference("UsersDriverInformation").child(key).setValue(mapOf("name" to "Driver $key", "avalible" to available))
        db.getReference("Tokens").child(key).setValue(mapOf("token" to "driver-token-$key"))
    }


    /** Request in the price panel; the booking id that request_booking gave back. */
    fun request(): String {
        val before = map.riderLocations!!.orderID
        view<View>(R.id.action_button).performClick()
        until { map.riderLocations!!.orderID != before }
        return map.riderLocations!!.orderID!!
    }

    /** Metres between two points. */
    fun dist(a: LatLng, b: LatLng) = FloatArray(1).also { Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, it) }[0].toDouble()

    /** A point [km] north of [from]. */
    fun north(km: Double, from: LatLng = pickup) = LatLng(from.latitude + km / 111.2, from.longitude)

    fun <T : View> view(id: Int): T = map.findViewById<T>(id)!!

    fun texts() = shownTexts(map)
}
