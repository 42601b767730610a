package com.telteza.transporter.ui.map

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.telteza.transporter.ui.timeLineTracking.TimeLineTracking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J19: the booking request and the search for the nearest available driver, with its outcomes. */
class BookingDriverTest : BookingTest() {

    @Test
    fun nearestAvailableDriverGetsTheBookingAndHisAcceptOpensTracking() {
        driver("28", north(0.3), available = false)
        driver("27", north(4.5)) // within the search's 5 km
        driver("26", north(6.0)) // out of reach
        openMap()
        pricePanel()
        val id = request()
        assertEquals("0", backend.booking(id)!!["status"])

        until { read("Booking/$id/driver_key") == "27" }
        assertEquals("Driver 27", read("Booking/$id/driver_name"))
        assertEquals("PENDING", read("Booking/$id/order_status"))
        until { backend.sentTo("driver-token-27").isNotEmpty() }
        assertEquals("bookingCar", backend.sentTo("driver-token-27").single()["title"])
        // the rider's device token, as the splash sent it and the map keeps it, reaches the driver with the request
        val token = common.tokenID
        assertEquals(token, backend.users().single()["fcm_token"])
        assertEquals(token, read("Tokens/${FirebaseAuth.getInstance().currentUser!!.uid}/token"))
        assertTrue(token.isNotEmpty() && token in backend.sentTo("driver-token-27").single()["details"].toString())
        assertEquals(listOf<Any>(), backend.sentTo("driver-token-26") + backend.sentTo("driver-token-28"))

        FirebaseDatabase.getInstance().getReference("Booking/$id/order_status").setValue("ACCEPTED")
        pass(500)
        val next = shadowOf(map).nextStartedActivity
        assertEquals(TimeLineTracking::class.java.name, next.component!!.className)
        assertEquals(id, JSONObject(next.getStringExtra("bookingValue")!!).getString("order_id"))
    }

    @Test
    fun driverCancelAndNoDriverInReachGoBackToThePrice() {
        driver("27", north(0.6))
        openMap()
        pricePanel()
        val id = request()
        until { backend.sentTo("driver-token-27").isNotEmpty() }

        FirebaseDatabase.getInstance().getReference("Booking/$id/order_status").setValue("CANCELED")
        until { "The driver cancelled the ride" in texts() }
        until { price() == "1.80 JD" }

        // the only driver moves 6 km away, beyond the search's 5 km
        driver("27", north(6.0))
        request()
        until { "No driver is free near you now" in texts() }
        until { price() == "1.80 JD" && "Request a ride" in texts() }
        assertEquals(1, backend.sentTo("driver-token-27").size)
    }
}
