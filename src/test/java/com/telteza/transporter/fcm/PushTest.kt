package com.telteza.transporter.fcm

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.widget.TextView
import com.firebase.geofire.GeoFire
import com.firebase.geofire.GeoLocation
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.messaging.FcmBroadcastProcessor
import com.telteza.transporter.AppTest
import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.sharedPreferance.PrefsDao
import com.telteza.transporter.ui.map.InteractionState
import com.telteza.transporter.ui.map.MapsActivity
import com.telteza.transporter.ui.timeLineTracking.TimeLineTracking
import com.telteza.transporter.ui.timeLineTracking.buzz
import com.telteza.transporter.ui.timeLineTracking.collection_cash
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/**
 * Pushes and new tokens reach MyFirebaseMessagingService as the host hands them over: the library's broadcast step
 * queues the intent and starts the service with com.google.firebase.MESSAGING_EVENT; the service handles it on its
 * own thread. Foreground or background is what ActivityManager reports for the app's process.
 */
class PushTest : AppTest() {
    private val service by lazy { Robolectric.buildService(MyFirebaseMessagingService::class.java).create() }
    private var startId = 0

    /** Hands the intent to the running service as the host does, and waits until the service has handled it. */
    private fun deliver(intent: Intent) {
        val queued = FcmBroadcastProcessor(app).process(intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND))
        await { queued.isComplete }
        val start = shadowOf(app).nextStartedService
        assertEquals("com.google.firebase.MESSAGING_EVENT", start.action)
        service.withIntent(start).startCommand(0, ++startId)
        await { shadowOf(service.get()).stopSelfResultId == startId }
    }

    /** A push as the sender's data map: title and the details JSON. */
    private fun push(message: Pair<String, String>) = deliver(
        Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("google.message_id", "0:${UUID.randomUUID()}")
            .putExtra("title", message.first).putExtra("details", message.second))

    private fun inForeground(foreground: Boolean) = shadowOf(app.getSystemService(ActivityManager::class.java))
        .setProcesses(listOf(RunningAppProcessInfo().apply {
            processName = app.packageName
            importance = if (foreground) RunningAppProcessInfo.IMPORTANCE_FOREGROUND else RunningAppProcessInfo.IMPORTANCE_CACHED
        }))

    /** The posted notification with this text, under the app's name; what its tap starts (null: nothing). */
    private fun notified(text: String): Intent? {
        val n = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .single { it.extras.getCharSequence(Notification.EXTRA_TEXT) == text }
        assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE))
        return n.contentIntent?.let { shadowOf(it).savedIntent }
    }

    private fun started(screen: Class<*>): Intent =
        shadowOf(app).nextStartedActivity.also { assertEquals(screen.name, it.component!!.className) }

    /** Lets the screen run a second: its layout passes wait for frames, and frames for the clock. */
    private fun frames() = repeat(10) { idleFor(100) }

    private val chat = """{"orderID":"41","type":"Text","text":"On my way","senderName":"Omar"}"""

    @Test
    fun acceptInTheForegroundReachesTheWaitingMapScreen() {
        backend
        val map = Robolectric.buildActivity(MapsActivity::class.java).setup().get()
        frames()
        val db = FirebaseDatabase.getInstance()
        // a free driver near the pickup, as the driver app keeps them
        GeoFire(db.getReference("Drivers")).setLocation("driver-7", GeoLocation(31.954, 35.911))
        db.getReference("UsersDriverInformation/driver-7").setValue(mapOf("name" to "Omar", "avalible" to true))
        val rider = map.riderLocations!!.apply {
            orderID = "41"; pickupLocation = LatLng(31.9539, 35.9106); distinationLocation = LatLng(31.97, 35.88)
        }
        map.showSearching(rider) // the waiting state, as Request leaves the map screen in it
        frames()
        assertEquals(InteractionState.SEARCHING_DRIVER, map.interactionState)

        inForeground(true)
        push("acceptBooking" to "{}")
        frames()
        assertEquals(InteractionState.MAIN, map.interactionState)
        val tracking = started(TimeLineTracking::class.java)
        assertEquals("41", JSONObject(tracking.getStringExtra("bookingValue")!!).getString("order_id"))
        assertNull(notified("Driver accept your booking !!"))
    }

    @Test
    fun acceptInTheBackgroundNotifiesAndOpensTracking() {
        inForeground(false)
        push("acceptBooking" to "{}")
        assertEquals(TimeLineTracking::class.java.name, notified("Driver accept your booking !!")!!.component!!.className)
    }

    /** A cancel or an arrival that comes right after a chat message does not open that chat. */
    @Test
    fun cancelAndArrivedNotifyWithTheirTexts() {
        inForeground(true)
        push("chat" to chat)
        push("cancel" to "{}")
        assertNull(notified("Driver Cancel your booking !!"))
        push("chat" to chat)
        push("arrived" to """{"msg":"Your driver has arrived"}""")
        assertNull(notified("Your driver has arrived"))
    }

    @Test
    fun buzzOpensTheBuzzScreenWithTheMessage() {
        inForeground(true)
        push("buzz" to """{"msg":"I am at the gate"}""")
        val screen = Robolectric.buildActivity(buzz::class.java, started(buzz::class.java)).setup().get()
        assertEquals("I am at the gate", screen.findViewById<TextView>(R.id.msg).text.toString())
        notified("I am at the gate")

        inForeground(false)
        push("buzz" to """{"msg":"Still waiting"}""")
        assertEquals("Still waiting", started(buzz::class.java).getStringExtra("buzz"))
        // Android 10+ starts no screen from the background: the alert opens it
        assertEquals("Still waiting", notified("Still waiting")!!.getStringExtra("buzz"))
    }

    @Test
    fun chatNotifiesAndOpensTrackingWithTheChat() {
        inForeground(false)
        push("chat" to chat)
        val open = notified("New message from Omar : On my way")!!
        assertEquals(TimeLineTracking::class.java.name, open.component!!.className)
        assertEquals("41", open.getStringExtra("order_id"))
        assertEquals(true, open.getBooleanExtra("open_chat", false))
        push("chat" to chat.replace("Text", "Audio"))
        notified("You have new recorded message from Omar")
        push("chat" to chat.replace("Text", "Image"))
        notified("You have new photo message from Omar")
        assertEquals(1, app.getSystemService(NotificationManager::class.java).notificationChannels.size)
    }

    /** The rate details carry the order two levels down, its inner details as a JSON string. */
    @Test
    fun rateOpensCashCollectionForTheOrder() {
        val rate = """{"details":"{\"orderid\":\"41\"}","title":"rate"}"""
        inForeground(true)
        push("rate" to rate)
        assertEquals("41", started(collection_cash::class.java).getStringExtra("order_id"))
        assertNull(notified("Please rate your driver with last trip"))
        app.getSystemService(NotificationManager::class.java).cancelAll()

        inForeground(false)
        push("rate" to rate)
        val open = notified("Please rate your driver with last trip")!!
        assertEquals(collection_cash::class.java.name, open.component!!.className)
        assertEquals("41", open.getStringExtra("order_id"))
    }

    /**
     * In the foreground the invoice reaches the open tracking screen, which opens cash collection for the order; in the
     * background its alert opens it too.
     */
    @Test
    fun invoiceOpensCashCollectionFromTheTrackingScreenOrInTheBackground() {
        inForeground(true)
        Robolectric.buildActivity(TimeLineTracking::class.java).setup()
        frames()
        push("invoice" to """{"orderid":"41"}""")
        frames()
        assertEquals("41", started(collection_cash::class.java).getStringExtra("order_id"))

        inForeground(false)
        app.getSystemService(NotificationManager::class.java).cancelAll()
        push("invoice" to """{"orderid":"41"}""")
        assertEquals("41", started(collection_cash::class.java).getStringExtra("order_id"))
        assertEquals("41", notified("Please review your invoice to pay to capitan.")!!.getStringExtra("order_id"))
    }

    /** A new token is kept in the preferences and written where the senders read it: Tokens/<uid>. */
    @Test
    fun newTokenIsSavedAndWrittenToTokensUid() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("push-rider@example.com", "secret1")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid

        deliver(Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "device-token-1"))
        idle()
        var stored: Any? = null
        FirebaseDatabase.getInstance().getReference("Tokens").child(uid).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { stored = snapshot.child("token").value }
            override fun onCancelled(error: DatabaseError) {}
        })
        idle()
        assertEquals("device-token-1", stored)
        assertEquals("device-token-1", GlobalContext.get().get<PrefsDao>().fireBaseToken)
    }
}
