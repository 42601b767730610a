package com.telteza.transporter.ui.trip

import android.content.Intent
import android.view.View
import com.telteza.transporter.AppTest
import com.telteza.transporter.R
import com.telteza.transporter.ui.booking.customerCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

/** J30: the ride-request call screen, started by its intent (rider's position and push token), answers by push. */
class CustomerCallTest : AppTest() {

    private fun call(token: String): customerCall {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://${app.packageName}/${R.raw.ringtone}"), ShadowMediaPlayer.MediaInfo(2000, 0))
        val intent = Intent(app, customerCall::class.java).putExtra("lat", 31.9634).putExtra("lng", 35.9106)
        return Robolectric.buildActivity(customerCall::class.java, intent.putExtra("userToken", token)).setup().get()
    }

    @Test
    fun acceptAndDeclineReachTheRiderByPush() {
        backend
        val accepted = call("rider-token-7")
        accepted.findViewById<View>(R.id.bnAccept).performClick()
        assertTrue(accepted.isFinishing)
        await { backend.sentTo("rider-token-7").isNotEmpty() }
        assertEquals(mapOf("title" to "acceptBooking", "details" to "{}"), backend.sentTo("rider-token-7")[0])
        await { ShadowToast.getTextOfLatestToast() == "Requet to rider complete accept confirmed" }

        val declined = call("rider-token-7")
        declined.findViewById<View>(R.id.btnCancel).performClick()
        assertTrue(declined.isFinishing)
        await { backend.sentTo("rider-token-7").size == 2 }
        assertEquals(mapOf("title" to "cancel", "details" to "{}"), backend.sentTo("rider-token-7")[1])
    }
}
