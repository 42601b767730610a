/*
 * Drives the map screen's place search. Text typed into the search field lists matching places,
 * and a tapped result fills first the pickup and then the destination in the activity's
 * riderLocations. With no match, or with a cleared query, the list falls back to set-on-map and
 * the saved places. Each test works only through views and the host geocoder, after signing in and
 * opening the map through the splash.
 */
package com.telteza.transporter.ui.map

import android.view.View
import android.widget.EditText
import android.widget.Filterable
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.telteza.transporter.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** J15: searching a place for the pickup and the drop-off. */
class MapSearchTest : MapTest() {

    /**
     * Setting the field's text is all a test does to start a query, and no key events are sent.
     */
    private fun MapsActivity.type(text: String) = findViewById<EditText>(R.id.place_search).setText(text)

    @Test
    fun typedTextListsPlacesAndPickingSetsThePickupThenTheDropOff() {
        signIn()
        val maps = openMap()
        // The pickup search control opens the search on its pickup step, which the "Pickup" check
        // below expects.
        maps.findViewById<View>(R.id.place_pickup_search_new).performClick()
        pass(100)
        assertTrue(shows(maps, "Pickup"))
        maps.type("Citadel")
        await { shows(maps, "Amman Citadel") }
        tap(maps, "Amman Citadel")
        pass(200)
        assertEquals("Jabal al-Qal'a, Amman, Jordan", maps.riderLocations!!.pickupLocationAddress)
        assertEquals(LatLng(31.9539, 35.9343), maps.riderLocations!!.pickupLocation)

        // Once the pickup is taken, the same field moves on to the destination. The second query
        // must list places in more than one country.
        assertTrue(shows(maps, "Where to?"))
        maps.type("Airport")
        await { shows(maps, "Queen Alia International Airport") }
        assertTrue(shows(maps, "Dubai International Airport"))
        tap(maps, "Queen Alia International Airport")
        pass(200)
        assertEquals("Airport Rd, Zizya, Amman, Jordan", maps.riderLocations!!.distinationAddress)
        assertEquals(LatLng(31.7226, 35.9932), maps.riderLocations!!.distinationLocation)
    }

    @Test
    fun withoutMatchesTheListOffersSetOnMapAndTheSavedPlaces() {
        signIn()
        savePlace("Home", "Jabal Amman, Amman, Jordan", 31.9505, 35.9239)
        val maps = openMap()
        await { shows(maps, "Home") }
        maps.findViewById<View>(R.id.place_dropoff_search2).performClick()
        await { shows(maps, "Set on map") && shows(maps, "Home") }
        maps.type("Citadel") // the set-on-map row's view now shows a place, with its map button
        await { shows(maps, "Amman Citadel") }
        val places = maps.findViewById<RecyclerView>(R.id.places_recycler_view)
        // Every row on screen now has its map button visible, including the one that showed set on
        // map before.
        assertTrue(places.children.all { it.findViewById<View>(R.id.showinmap_btn).visibility == View.VISIBLE })
        (places.adapter as Filterable).filter.filter(null) // no query: set on map and the saved places again
        await { shows(maps, "Set on map") && shows(maps, "Home") }
        // A query that matches nothing must fall back to the same rows as no query at all.
        maps.type("Zzyzx")
        pass(100)
        await { shows(maps, "Set on map") && shows(maps, "Home") }

        tap(maps, "Set on map")
        // The address is registered with the host geocoder before the pan, so the panned point
        // resolves to it. Both expected texts end in the newline that the screen writes after the
        // address line.
        geocodes("Airport Rd, Zizya", "Zizya", 31.7226, 35.9932)
        googleMap(maps).performPan(LatLng(31.7226, 35.9932))
        pass(100)
        assertEquals("Airport Rd, Zizya\n", maps.findViewById<EditText>(R.id.place_search).text.toString())
        assertEquals("Airport Rd, Zizya\n", maps.riderLocations!!.distinationAddress)
    }
}
