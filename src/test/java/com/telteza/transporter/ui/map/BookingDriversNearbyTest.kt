/*
 * Checks the car markers for available drivers around the pickup, with drivers written through
 * BookingTest.driver at points north of a pickup. The first test moves, unlists and removes
 * drivers in the database and expects the markers to follow; the second moves the pickup far away
 * and expects only the new search's drivers, with the old ones' records no longer watched. The
 * private cars helper reduces the map to the positions of visible markers with the car icon.
 */
package com.telteza.transporter.ui.map

import android.view.View
import com.firebase.geofire.GeoFire
import com.firebase.geofire.GeoLocation
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.database.FirebaseDatabase
import com.telteza.transporter.R
import org.junit.Assert.assertEquals
import org.junit.Test

/** J21: the available drivers near the pickup as car markers, followed live. */
class BookingDriversNearbyTest : BookingTest() {

    @Test
    fun carsAppearMoveAndGo() {
        driver("26", north(0.8))
        driver("27", north(0.5))
        driver("28", north(0.3), available = false)
        driver("29", north(6.0))
        openMap()
        view<View>(R.id.pickIcon).performClick()
        gmap.performPan(pickup)
        pass(1000)
        // Driver 28 is unavailable and 29 lies 6 km north, out of reach, so only the two available
        // drivers nearby show.
        assertEquals(setOf(north(0.8), north(0.5)), cars())

        GeoFire(FirebaseDatabase.getInstance().getReference("Drivers")).setLocation("27", GeoLocation(pickup.latitude, pickup.longitude + 0.002))
        pass(2000)
        assertEquals(setOf(north(0.8), LatLng(pickup.latitude, pickup.longitude + 0.002)), cars())

        FirebaseDatabase.getInstance().getReference("UsersDriverInformation/26/avalible").setValue(false)
        pass(500)
        assertEquals(setOf(LatLng(pickup.latitude, pickup.longitude + 0.002)), cars())

        FirebaseDatabase.getInstance().getReference("UsersDriverInformation/28/avalible").setValue(true)
        FirebaseDatabase.getInstance().getReference("Drivers/27").removeValue()
        pass(500)
        // Making 28 available and deleting 27's position in one step must leave 28 as the only
        // car.
        assertEquals(setOf(north(0.3)), cars())
    }

    @Test
    fun eachPickupListsOnlyTheDriversOfItsOwnSearch() {
        driver("26", north(0.5))
        driver("27", north(1.5))
        driver("28", north(1.5, aqaba))
        openMap()
        view<View>(R.id.pickIcon).performClick()
        gmap.performPan(pickup)
        pass(1000)
        // the search stays at 1 km, where it lists a driver
        assertEquals(setOf(north(0.5)), cars())

        // a far pickup: the earlier drivers are dropped and the search widens to 2 km
        gmap.performPan(aqaba)
        pass(1000)
        assertEquals(setOf(north(1.5, aqaba)), cars())
        // nor is the earlier drivers' availability followed any longer
        FirebaseDatabase.getInstance().getReference("UsersDriverInformation/26/name").setValue("Driver 26b")
        pass(500)
        assertEquals(setOf(north(1.5, aqaba)), cars())
    }

    private fun cars() = gmap.markers.filter { it.icon?.resourceId == R.drawable.carmap && it.isVisible }.map { it.position }.toSet()
}
