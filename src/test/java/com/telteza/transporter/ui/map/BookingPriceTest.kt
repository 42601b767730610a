package com.telteza.transporter.ui.map

import android.os.Bundle
import android.view.View
import com.google.android.gms.maps.model.LatLng
import com.telteza.transporter.R
import com.telteza.transporter.ui.splash.userConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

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

    @Test
    fun thePricePanelShrinksTheMapAndTheWhereToPanelGoes() {
        isLoadingLocations = true // places fetched before: the where-to panel reads them from its database
        openMap()
        val whereTo = map.supportFragmentManager.fragments.first { it is where_to_init } as where_to_init
        until { whereTo.dbLocations!!.isOpen }
        pricePanel()
        // 45% of the screen for the map, and the where-to panel's database closed with the panel
        assertEquals(0.45, view<View>(R.id.mapContainer).height / view<View>(R.id.mainContainer).height.toDouble(), 0.01)
        assertFalse(whereTo.dbLocations!!.isOpen)
    }

    @Test
    fun aRefusedPriceStopsTheSpinner() {
        openMap()
        pinTrip()
        userConfig.auth_token = "expired"
        view<View>(R.id.nextBtn).performClick()
        until { map.supportFragmentManager.fragments.any { it is requestBooking } }
        until { !view<View>(R.id.spin_kit).isShown }
        assertTrue(view<View>(R.id.priceContainer).isShown)
    }

    @Test
    fun fastOrderBeforeAnyFixAsksForTheGps() {
        openMap(at = null)
        view<View>(R.id.fast).performClick()
        assertTrue("Check your GPS Locations" in texts())
        assertEquals(InteractionState.MAIN, map.interactionState)
    }

    @Test
    fun thePricePanelOutlivesARotation() {
        openMap()
        pricePanel()
        val state = Bundle()
        screen.pause().stop().saveInstanceState(state).destroy()
        screen = Robolectric.buildActivity(MapsActivity::class.java, map.intent).setup(state)
        map = screen.get()
        pass(2000)
        assertEquals(InteractionState.CONFIRM_REQUEST_SCREEN, map.interactionState)
        until { price() == "1.80 JD" }
        assertEquals("Rainbow St, Amman\n", backend.booking(request())!!["source_address"])
    }

    private val outside = "Sorry, the pickup location is outside our service area"
}
