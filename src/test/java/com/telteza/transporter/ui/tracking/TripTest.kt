package com.telteza.transporter.ui.tracking

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.telteza.transporter.AppTest
import com.telteza.transporter.data.local.data.UserConfig
import com.telteza.transporter.data.local.data.sharedPreferance.PrefsDao
import com.telteza.transporter.ui.splash.userConfig
import com.telteza.transporter.ui.timeLineTracking.TimeLineTracking
import org.robolectric.Robolectric

/**
 * A rider signed in (Firebase Auth and the backend) whose booking driver 26 has taken; what the
 * driver app writes (Booking/<id>, Drivers/<key>, Tokens/<key>, chat) is written here.
 */
abstract class TripTest : AppTest() {
    val driverKey = "driver26uid"
    val driverToken = "driver-token-26"
    lateinit var order: String
    lateinit var riderUid: String
    val prefs get() = PrefsDao(app.getSharedPreferences(PrefsDao.PREFS_NAME, 0))

    fun ref(path: String) = FirebaseDatabase.getInstance().getReference(path)


    /**
     * Runs what is due, with a frame: a layout request holds the main queue until the next frame,
     * and frames come only when the clock moves (AppTest).
     */
    fun frame() = idleFor(20)


    fun stamp(minute: Int) = "2024-05-01 14:%02d:00.000000".format(minute)

    /** Booking/<id> as the rider app writes it at the request and the driver app changes it on accepting. */
    fun acceptedBooking(): Map<String, Any> {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("trip-rider@example.com", "secret") // made once per process
        riderUid = FirebaseAuth.getInstance().signInWithEmailAndPassword("trip-rider@example.com", "secret").result.user.uid
        backend.addUser("+962790000001", "Rana", fireId = riderUid)
        val login = post("do_login", mapOf("phone" to "+962790000001"))
        userConfig = UserConfig(uname = "Rana", userid = login.getString("user_id"), auth_token = login.getString("auth_token"))
        order = post("request_booking", mapOf("pattern_id" to "1", "calculated_km" to "4", "calculated_time" to "9",
            "source_lat" to "31.95", "source_lng" to "35.91", "destination_lat" to "31.98", "destination_lng" to "35.86",
            "source_address" to "Rainbow St", "destination_address" to "Mecca St")).getString("booking_id")
        backend.assignDriver(order, "26")
        val booking = mapOf("order_id" to order, "order_status" to "ACCEPTED", "user_name" to "Rana", "user_id" to userConfig.userid,
            "user_key" to riderUid, "driver_key" to driverKey, "driver_name" to "Omar Haddad", "timestamp" to stamp(0),
            "pickupaddress" to "Rainbow St", "dropoffaddress" to "Mecca St", "arrivetime" to "", "pickuptime" to "",
            "dropofftime" to "", "completetime" to "", "accepted" to true, "arrived" to false, "pickuped" to false,
            "droppedoff" to false, "canceled" to false, "driverlocation" to mapOf("latitude" to 31.954, "longitude" to 35.911),
            "pickuplocation" to mapOf("latitude" to 31.95, "longitude" to 35.91),
            "dropofflocation" to mapOf("latitude" to 31.98, "longitude" to 35.86))
        ref("Booking/$order").setValue(booking)
        ref("Tokens/$driverKey").setValue(mapOf("token" to driverToken))
        return booking
    }

    /** The driver app moves the order on: its status, the flag and the time of that step. */
    fun driverSets(status: String, flag: String? = null, timeField: String? = null, minute: Int = 0) {
        val update = mutableMapOf<String, Any>("order_status" to status)
        flag?.let { update[it] = true }
        timeField?.let { update[it] = stamp(minute) }
        ref("Booking/$order").updateChildren(update)
        frame()
    }

    fun start(intent: Intent) = Robolectric.buildActivity(TimeLineTracking::class.java, intent).setup().also { frame() }

    fun open(intent: Intent): TimeLineTracking = start(intent).get()

    fun trackingIntent() = Intent(app, TimeLineTracking::class.java)

    fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()


    /** Lays the view out on a phone-sized screen, so lists bind their rows. */
    fun <V : View> laidOut(v: V): V = v.apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
    }
}
