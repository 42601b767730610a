/*
 * Checks saving the place under the centre pin as a favourite. The map's fav button opens
 * savelocation with the pinned place; that screen needs a name, then stores the place both locally
 * and on the server before finishing, while a refused save keeps it open with its button. The map
 * itself refuses fav when no place is pinned. storedPlaces and serverPlaces read back the kept
 * names and the server's answer.
 */
package com.telteza.transporter.ui.map

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.roomLocation.LocationSaved
import com.telteza.transporter.ui.splash.userConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** J16: saving the place under the pin as a favourite. */
class MapFavouriteTest : MapTest() {

    @Test
    fun aNamedPlaceIsSavedStoredAndListedNextTime() {
        signIn()
        val maps = openMap()
        // The saved list starts empty, so the later Travel entry can come only from this save.
        await { maps.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount == 0 }
        maps.findViewById<View>(R.id.place_dropoff_search2).performClick()
        await { shows(maps, "Set on map") }
        tap(maps, "Set on map")
        geocodes("Airport Rd, Zizya", "Zizya", 31.7226, 35.9932)
        googleMap(maps).performPan(LatLng(31.7226, 35.9932))
        pass(100)
        maps.findViewById<View>(R.id.fav).performClick()

        // The save screen is built from the intent the map started, so it sees exactly the place
        // the map passed.
        val save = Robolectric.buildActivity(savelocation::class.java, shadowOf(maps).nextStartedActivity).setup().get()
        pass(100)
        assertTrue(shows(save, "Airport Rd, Zizya"))
        save.findViewById<EditText>(R.id.Uname).setText("Travel")
        save.findViewById<View>(R.id.save).performClick()
        await { shows(save, "The place was saved") }
        pass(1000)
        assertTrue(save.isFinishing)
        await { storedPlaces() == listOf("Travel") }
        assertTrue(serverPlaces().contains("\"name\":\"Travel\""))

        maps.findViewById<View>(R.id.back).performClick()
        await { shows(maps, "Travel") }
        assertTrue(maps.findViewById<View>(R.id.place_pickup_search_new).isShown)
    }

    @Test
    fun noPlaceOrNoNameIsRefusedAndAFailedSaveCanBeTriedAgain() {
        signIn()
        val maps = openMap()
        maps.findViewById<View>(R.id.place_dropoff_search2).performClick()
        pass(100)
        maps.findViewById<View>(R.id.fav).performClick()
        assertTrue(shows(maps, "Select location"))
        assertNull(shadowOf(maps).nextStartedActivity)

        val place = LocationSaved(0, "Zizya", "Zizya", "Airport Rd, Zizya", 31.7226, 35.9932)
        // Built directly with a savedLocation extra, so the name check and the server failure are
        // tested without going through the map.
        val save = Robolectric.buildActivity(savelocation::class.java, Intent(app, savelocation::class.java).putExtra("savedLocation", place)).setup().get()
        pass(100)
        save.findViewById<View>(R.id.save).performClick()
        assertTrue(shows(save, "Enter a name for the place"))
        save.findViewById<EditText>(R.id.Uname).setText("Travel")
        // An expired token makes the server refuse, so nothing may be stored locally and the save
        // button stays for another try.
        userConfig.auth_token = "expired"
        save.findViewById<View>(R.id.save).performClick()
        await { shows(save, "The place could not be saved") }
        assertTrue(save.findViewById<View>(R.id.save).isShown)
        assertEquals(emptyList<String>(), storedPlaces())
    }
}
