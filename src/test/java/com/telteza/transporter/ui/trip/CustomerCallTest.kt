/*
 * Starts the ride-request call screen after the map screen has had a location fix, passing the
 * rider's coordinates and push token. The call screen shows the rider's coordinates as its address
 * and a route time and distance from that fix. Accept and decline each finish the screen and push
 * a message with an empty details object to the rider's token; accept also shows a confirmation
 * toast. The ringtone is registered with the media shadow before each start, so the screen's
 * player can be prepared, and it must be playing again after a pause and resume.
 */
package com.telteza.transporter.ui.trip

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.telteza.transporter.R
import com.telteza.transporter.ui.booking.customerCall
import com.telteza.transporter.ui.map.BookingTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

/**
 * J30: the ride-request call screen, started by its intent (rider's position and push token) once the map has had a
 * fix: the route from that fix to the rider, and the answers by push.
 */
class CustomerCallTest : BookingTest() {

    /**
     * The ringtone's two-second length is registered before the screen starts, because the screen
     * prepares the player while being set up.
     */
    private fun ringing(token: String): ActivityController<customerCall> {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://${app.packageName}/${R.raw.ringtone}"), ShadowMediaPlayer.MediaInfo(2000, 0))
        val intent = Intent(app, customerCall::class.java).putExtra("lat", 31.9634).putExtra("lng", 35.9106)
        return Robolectric.buildActivity(customerCall::class.java, intent.putExtra("userToken", token)).setup()
    }

    private fun call(token: String) = ringing(token).get()

    @Test
    fun routeFromTheMapsFixAndAnswersReachTheRiderByPush() {
        openMap()
        val accepted = call("rider-token-7")
        // The address shows the rider's raw coordinates joined by a comma.
        await { accepted.findViewById<TextView>(R.id.txtAddress).text.toString() == "31.9634,35.9106" }
        assertEquals("1 min", accepted.findViewById<TextView>(R.id.txtTime).text.toString())
        // The distance is whole metres, e.g. "850 m".
        assertTrue(accepted.findViewById<TextView>(R.id.txtDistance).text.matches(Regex("\\d+ m")))
        accepted.findViewById<View>(R.id.bnAccept).performClick()
        assertTrue(accepted.isFinishing)
        // The push is sent asynchronously after the screen has finished, so wait for it.
        await { backend.sentTo("rider-token-7").isNotEmpty() }
        assertEquals(mapOf("title" to "acceptBooking", "details" to "{}"), backend.sentTo("rider-token-7")[0])
        await { ShadowToast.getTextOfLatestToast() == "Requet to rider complete accept confirmed" }

        val declined = call("rider-token-7")
        declined.findViewById<View>(R.id.btnCancel).performClick()
        assertTrue(declined.isFinishing)
        // The decline arrives as the second message to the same token, after the earlier accept.
        await { backend.sentTo("rider-token-7").size == 2 }
        assertEquals(mapOf("title" to "cancel", "details" to "{}"), backend.sentTo("rider-token-7")[1])
    }

    @Test
    fun theRingtoneRingsAgainWhenTheScreenComesBack() {
        // An empty token is enough here, since this test sends no answer.
        val call = ringing("")
        shadowOf(call.get().mediaPlayer!!).invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.EMULATE // as on a device
        call.pause().resume() // e.g. a dialog on top and gone again
        // After the pause and resume, the player must be playing again.
        assertTrue(call.get().mediaPlayer!!.isPlaying)
    }
}
