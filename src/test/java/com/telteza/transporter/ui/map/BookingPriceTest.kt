package com.telteza.transporter.ui.map

import android.view.View
import com.google.android.gms.maps.model.LatLng
import com.telteza.transporter.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** J17: pickup and drop-off set, the route from the Directions replacement, the service area and the price. */
class BookingPriceTest : BookingTest() {

    @Test
    fun pinTripThenNextDrawsTheRouteAndShowsThePrice() {
        openMap()
        pricePanel()

        val line = gmap.polylines.first().points
        assertEquals(0.0, dist(pickup, line.first()), 0.5)
        assertEquals(0.0, dist(dropOff, line.last()), 0.5)
        assertEquals("4.4 km", map.riderLocations!!.calculatedKM)
        assertEquals("9 mins", map.riderLocations!!.calculatedTime)
        assertEquals("1", map.riderLocations!!.patternid)
        // 4 km and 8 minutes at the seed's Amman tariff, tax added
        assertTrue(texts().containsAll(listOf("4.4 km", "9 mins", "1.80 JD")))
        assertFalse(map.dialogSpot!!.isShowing)
    }

    @Test
    fun pickupOutsideEveryServiceAreaIsRefused() {
        openMap()
        pinTrip(from = aqaba)
        view<View>(R.id.nextBtn).performClick()
        until { outside in texts() }
        assertFalse(map.dialogSpot!!.isShowing)
        assertEquals(null, map.supportFragmentManager.fragments.find { it is requestBooking })

        // an address with no locality (open country) is outside too, not a wait without end
        val desert = LatLng(31.5000, 36.5000)
        place(desert, "Highway 40", null)
        pass(3000)
        pinTrip(from = desert)
        view<View>(R.id.nextBtn).performClick()
        until { outside in texts() }
        assertFalse(map.dialogSpot!!.isShowing)
    }

    @Test
    fun fastOrderGoesFromTheCurrentPointToItself() {
        openMap()
        view<View>(R.id.fast).performClick()
        until { price() != "--" }
        pass(1000)
        assertEquals(here, map.riderLocations!!.pickupLocation)
        assertEquals(here, map.riderLocations!!.distinationLocation)
        // no distance: the seed's minimum price, tax added; the trip details are hidden
        assertTrue("1.16 JD" in texts())
        assertFalse(view<View>(R.id.infoPrice).isShown)
    }

    private val outside = "Sorry, the pickup location is outside our service area"
}
