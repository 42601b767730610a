/*
 * Checks cancelling a booking at two stages: from the price panel before any request, the screen
 * returns to its main state with no route and no pickup; from the tracking screen after a driver
 * accepted, the backend booking ends with status "1".
 */
package com.telteza.transporter.ui.map

import android.view.View
import com.google.firebase.database.FirebaseDatabase
import com.telteza.transporter.R
import com.telteza.transporter.ui.timeLineTracking.TimeLineTracking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** J20: cancelling the order before and after the request. */
class BookingCancelTest : BookingTest() {

    @Test
    fun cancelBeforeTheRequestGoesBackToWhereTo() {
        openMap()
        pricePanel()
        view<View>(R.id.cancel).performClick()
        pass(1000)
        assertEquals(InteractionState.MAIN, map.interactionState)
        assertTrue("Hello Rana, where are you going?" in texts())
        assertTrue(gmap.polylines.isEmpty())
        assertEquals("", map.riderLocations!!.pickupLocationAddress)
    }

    @Test
    fun cancelAfterTheRequestReachesTheBackend() {
        driver("27", north(0.6))
        openMap()
        pricePanel()
        val id = request()
        until { backend.sentTo("driver-token-27").isNotEmpty() }
        backend.assignDriver(id, "27")
        // Writing ACCEPTED to the booking's order_status makes the map start the tracking screen,
        // whose intent is taken below to build that screen.
        FirebaseDatabase.getInstance().getReference("Booking/$id/order_status").setValue("ACCEPTED")
        pass(500)

        val tracking = Robolectric.buildActivity(TimeLineTracking::class.java, shadowOf(map).nextStartedActivity).setup().get()
        pass(500)
        tracking.findViewById<View>(R.id.CancelBtn).performClick()
        until { backend.booking(id)!!["status"] == "1" }
    }
}
