/*
 * Checks the where-to panel. Places saved on the backend appear with their addresses under the
 * greeting and are also kept in the device's Room table. A tap on one of them sets the
 * destination, after which a route is built. A rider without places sees one loader row that then
 * goes away.
 */
package com.telteza.transporter.ui.map

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.telteza.transporter.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** J14: the where-to panel with the rider's saved places. */
class MapWhereToTest : MapTest() {

    @Test
    fun savedPlacesAreListedAndStoredAndOneTapStartsTheRoute() {
        signIn()
        savePlace("Home", "Jabal Amman, Amman, Jordan", 31.9505, 35.9239)
        savePlace("Work", "Al-Abdali, Amman, Jordan", 31.9636, 35.9094)
        val maps = openMap()
        await { shows(maps, "Work") }
        assertTrue(shows(maps, "Home"))
        assertTrue(shows(maps, "Al-Abdali, Amman, Jordan"))
        assertTrue(shows(maps, "Hello Rana, where are you going?"))
        assertEquals(listOf("Home", "Work"), storedPlaces())

        // The pickup is set by panning the map to a point that the host geocoder knows, and only
        // then is the saved place tapped.
        maps.findViewById<View>(R.id.pickIcon).performClick()
        geocodes("Rainbow St, Amman", "Amman", 31.9515, 35.9239)
        googleMap(maps).performPan(LatLng(31.9515, 35.9239))
        pass(100)
        tap(maps, "Work")
        assertEquals("Al-Abdali, Amman, Jordan", maps.riderLocations!!.distinationAddress)
        assertEquals(LatLng(31.9636, 35.9094), maps.riderLocations!!.distinationLocation)
        await { maps.riderLocations!!.route != null }
    }

    @Test
    fun withoutSavedPlacesTheLoaderRowGoes() {
        signIn()
        val list = openMap().findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(1, list.adapter!!.itemCount)
        await { list.adapter!!.itemCount == 0 }
    }
}
