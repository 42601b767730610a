/*
 * Opens the tracking screen for an accepted booking and moves the driver by writing GeoFire
 * positions under Drivers/<driverKey>. It then checks the map inside the tracking fragment.
 * assertTracking waits for a polyline from the car to the next stop, checks that there is exactly
 * one car marker and a marker on that stop, and compares the sheet's time and distance with the
 * first leg the server's directions endpoint returns for the same two points. The stop is the
 * pickup until PICKEDUP and the drop-off after it. Once COMPLETED, the map is cleared and later
 * positions add nothing.
 */
package com.telteza.transporter.ui.tracking

import com.firebase.geofire.GeoFire
import com.firebase.geofire.GeoLocation
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.telteza.transporter.R
import com.telteza.transporter.helper.extentions.toStringJson
import com.telteza.transporter.ui.timeLineTracking.TimeLineTracking
import com.telteza.transporter.ui.timeLineTracking.tracking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.URL
import kotlin.math.abs

/** J24: the driver's position from Drivers/<key> on the tracking map, the route to the next stop, its time and distance. */
class TrackingMapTest : TripTest() {
    /**
     * These match the pickuplocation and dropofflocation the accepted booking carries.
     */
    private val pickup = LatLng(31.95, 35.91)
    private val dropoff = LatLng(31.98, 35.86)

    /**
     * Both coordinates must lie within 1e-4 degrees; polyline ends are compared this way, while
     * marker positions are compared exactly.
     */
    private fun near(a: LatLng, b: LatLng) = abs(a.latitude - b.latitude) < 1e-4 && abs(a.longitude - b.longitude) < 1e-4

    /** The car at [at] and the route from it to [to] on the map; that leg's time and distance (as Directions gives them) in the sheet. */
    private fun assertTracking(a: TimeLineTracking, map: GoogleMap, at: LatLng, to: LatLng) {
        await { map.polylines.any { near(it.points.first(), at) && near(it.points.last(), to) } }
        // single fails unless exactly one marker carries the car icon.
        assertEquals(at, map.markers.single { it.icon?.resourceId == R.drawable.carmap }.position)
        assertTrue(map.markers.any { it.position == to })
        // Asks the test server's directions endpoint for the same origin and destination, and
        // takes the first leg of the first route.
        val leg = JSONObject(URL(System.getProperty("transporter.server") + "/maps/api/directions/json?origin=" +
            "${at.latitude},${at.longitude}&destination=${to.latitude},${to.longitude}").readText())
            .getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(0)
        assertEquals(leg.getJSONObject("duration").getString("text"), text(a, R.id.arriveTimeTxr))
        // The distance is shown in parentheses, e.g. "(3.2 km)" for a leg text "3.2 km".
        assertEquals("(" + leg.getJSONObject("distance").getString("text") + ")", text(a, R.id.distanceTxt))
    }

    @Test
    fun theDriverIsShownAndMovedWithTheRouteToTheNextStopUntilTheTripEnds() {
        val a = open(trackingIntent().putExtra("bookingValue", acceptedBooking().toStringJson()))
        val fragment = a.supportFragmentManager.findFragmentByTag("fragmentTracking") as tracking
        val map = (fragment.childFragmentManager.findFragmentById(R.id.google_map) as SupportMapFragment).googleMap
        // Before any driver position arrives, the time reads "---".
        assertEquals("---", text(a, R.id.arriveTimeTxr))
        val drivers = GeoFire(ref("Drivers"))
        drivers.setLocation(driverKey, GeoLocation(31.93, 35.93))
        assertTracking(a, map, LatLng(31.93, 35.93), pickup)
        // A second position moves the car marker and redraws the route from the new point.
        drivers.setLocation(driverKey, GeoLocation(31.94, 35.92))
        assertTracking(a, map, LatLng(31.94, 35.92), pickup)

        // PICKEDUP alone switches the target to the drop-off; the car stays at its last position.
        driverSets("PICKEDUP", "pickuped", "pickuptime", 10)
        assertTracking(a, map, LatLng(31.94, 35.92), dropoff)

        driverSets("COMPLETED", null, "completetime", 30)
        assertTrue(map.markers.isEmpty() && map.polylines.isEmpty())
        drivers.setLocation(driverKey, GeoLocation(31.98, 35.86))
        // Gives a position written after completion time to arrive; no marker may come back.
        idleFor(1000)
        assertTrue(map.markers.isEmpty())
    }
}
