/*
 * Exercises the map screen's own controls: the my-position and satellite buttons, the GPS request
 * that lives only as long as the activity, taps on the pickup and drop-off markers, and the back
 * button walking from the price panel to main and then to exit. Each test opens the map, acts
 * through clicks or performPan, lets the clock run with pass, and then reads interactionState, the
 * camera, the map type or the shown texts.
 */
package com.telteza.transporter.ui.map

import android.location.LocationManager
import android.view.View
import com.google.android.gms.maps.GoogleMap
import com.telteza.transporter.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J22: the map screen's controls. */
class BookingControlsTest : BookingTest() {

    @Test
    fun myPositionAndSatelliteButtons() {
        // With no fix yet (at = null), the position button can only show the GPS warning.
        openMap(at = null)
        view<View>(R.id.currentPosition).performClick()
        assertTrue("Check your GPS Locations" in texts())

        fix(here)
        // Panning to the pickup first means a camera back at here proves the button moved it, and
        // the drop-off box then holds the address the host geocoder knows for here.
        gmap.performPan(pickup)
        pass(2000)
        view<View>(R.id.currentPosition).performClick()
        pass(2000)
        assertEquals(here, gmap.cameraPosition.target)
        assertEquals("Abdali Blvd, Amman\n", map.riderLocations!!.distinationAddress)

        view<View>(R.id.sataliteView).performClick()
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, gmap.mapType)
        view<View>(R.id.sataliteView).performClick()
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, gmap.mapType)
    }

    @Test
    fun oneLocationRequestWhileTheMapIsUpNoneAfter() {
        openMap()
        val gps = shadowOf(map.getSystemService(LocationManager::class.java))
        assertEquals(1, gps.getLocationRequests(LocationManager.GPS_PROVIDER).size)
        // Tearing the activity down through the controller must withdraw the GPS request, so there
        // is one request per open screen and none after.
        screen.pause().stop().destroy()
        assertEquals(0, gps.getLocationRequests(LocationManager.GPS_PROVIDER).size)
    }

    @Test
    fun markerTapsReopenTheEditors() {
        openMap()
        pricePanel()
        gmap.performMarkerClick(map.riderLocations!!.pickupMarker!!)
        pass(500)
        assertEquals(InteractionState.AUTO_COMPLETE_PICKUP, map.interactionState)
        assertTrue("Pickup" in texts())

        map.onBackPressed()
        pricePanel()
        gmap.performMarkerClick(map.riderLocations!!.dropOffMarker!!)
        pass(500)
        assertEquals(InteractionState.AUTO_COMPLETE_DROPOFF, map.interactionState)
        assertTrue("Where to?" in texts())
    }

    @Test
    fun backWalksTheScreenStates() {
        openMap()
        pricePanel()
        map.onBackPressed()
        pass(1000)
        assertEquals(InteractionState.MAIN, map.interactionState)
        assertTrue(gmap.polylines.isEmpty())
        assertTrue("Hello Rana, where are you going?" in texts())
        // the order is reset: no pickup, the drop-off box back on the current position
        assertEquals("", map.riderLocations!!.pickupLocationAddress)
        assertEquals("Abdali Blvd, Amman\n", map.riderLocations!!.distinationAddress)

        view<View>(R.id.place_dropoff_search_new).performClick()
        pass(500)
        assertEquals(InteractionState.AUTO_COMPLETE_DROPOFF, map.interactionState)
        map.onBackPressed()
        pass(500)
        assertEquals(InteractionState.MAIN, map.interactionState)

        map.onBackPressed()
        assertEquals("Please tap BACK again to exit", ShadowToast.getTextOfLatestToast())
        map.onBackPressed()
        assertTrue(map.isFinishing)
    }
}
