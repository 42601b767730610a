/*
 * Checks the centre pin: after pickIcon or dropicon is tapped, panning the map writes the geocoded
 * address under the pin into that box and its point into riderLocations, while the other box keeps
 * its value. Next with no drop-off must ask for one.
 */
package com.telteza.transporter.ui.map

import android.view.View
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import com.telteza.transporter.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** J13: choosing pickup and drop-off with the centre pin. */
class MapPinTest : MapTest() {

    /**
     * Reads a box's text; the addresses come back with a trailing newline, as the expected values
     * show.
     */
    private fun MapsActivity.box(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun movingTheMapPutsTheAddressUnderThePinInTheChosenBox() {
        signIn()
        val maps = openMap()
        val map = googleMap(maps)
        maps.findViewById<View>(R.id.pickIcon).performClick()
        geocodes("King Hussein St, Amman", "Amman", 31.9520, 35.9300)
        map.performPan(LatLng(31.9520, 35.9300))
        pass(100)
        assertEquals("King Hussein St, Amman\n", maps.box(R.id.place_pickup_search_new))
        assertEquals(LatLng(31.9520, 35.9300), maps.riderLocations!!.pickupLocation)

        maps.findViewById<View>(R.id.dropicon).performClick()
        geocodes("Airport Rd, Zizya", "Zizya", 31.7226, 35.9932)
        map.performPan(LatLng(31.7226, 35.9932))
        pass(100)
        assertEquals("Airport Rd, Zizya\n", maps.box(R.id.place_dropoff_search_new))
        assertEquals(LatLng(31.7226, 35.9932), maps.riderLocations!!.distinationLocation)
        // Setting the drop-off must not overwrite the pickup chosen before it.
        assertEquals("King Hussein St, Amman\n", maps.box(R.id.place_pickup_search_new))
    }

    @Test
    fun nextWithoutADropOffAsksForOne() {
        signIn()
        val maps = openMap()
        maps.findViewById<View>(R.id.nextBtn).performClick()
        pass(100)
        assertTrue(shows(maps, "Choose the drop-off first"))
    }
}
