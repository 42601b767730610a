/*
 * Checks how the map screen starts for a signed-in rider: the map gets the bundled style, the
 * first fix centres the camera at zoom 15 and fills the drop-off box, a missing fine-location
 * permission is requested and its grant starts the fixes, both providers off offers the location
 * settings, and a saved unfinished order offers tracking. Each test prepares the session,
 * permissions, providers or preferences before openMap, since the screen reacts to them as it
 * starts.
 */
package com.telteza.transporter.ui.map

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.location.LocationManager
import android.provider.Settings
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import com.telteza.transporter.R
import com.telteza.transporter.ui.timeLineTracking.TimeLineTracking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** J11: the map screen a logged-in rider reaches from the splash. */
class MapScreenTest : MapTest() {

    @Test
    fun splashOpensTheMapWhoseFirstFixCentresTheCameraAndFillsTheBox() {
        signIn()
        val maps = openMap()
        val map = googleMap(maps)
        // The map style must equal the full text of the raw uber_style resource.
        assertEquals(app.resources.openRawResource(R.raw.uber_style).reader().readText(), map.mapStyle.json)

        geocodes("Rainbow St, Amman", "Amman", 31.9515, 35.9239)
        fix(maps, 31.9515, 35.9239)
        // Passing 1100 ms gives the fix time to move the camera and the geocoded address time to
        // reach the box.
        pass(1100)
        assertEquals(LatLng(31.9515, 35.9239), map.cameraPosition.target)
        assertEquals(15f, map.cameraPosition.zoom)
        assertEquals("Rainbow St, Amman\n", maps.findViewById<TextView>(R.id.place_dropoff_search_new).text.toString())
    }

    @Test
    fun withoutLocationPermissionTheMapAsksAndTheGrantStartsTheFixes() {
        signIn()
        val maps = openMap(allowed = false)
        val asked = shadowOf(maps).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), asked.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The grant is made on the shadow app first and then delivered with the request's own code
        // and permissions, as the system would.
        maps.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        pass(100)
        fix(maps, 31.9515, 35.9239)
        pass(1100)
        assertEquals(LatLng(31.9515, 35.9239), googleMap(maps).cameraPosition.target)
    }

    @Test
    fun bothProvidersOffAsksToOpenTheLocationSettings() {
        signIn()
        shadowOf(locations(app)).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(locations(app)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        val maps = openMap()
        // Exactly one dialog may be showing, the settings offer.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.isShowing })
        assertEquals("Your GPS seems to be disabled, do you want to enable it?", dialog().message())
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        pass(100)
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(maps).nextStartedActivity.action)
    }

    @Test
    fun anUnfinishedOrderOffersTracking() {
        signIn()
        // The saved order is a JSON string with an ACCEPTED status, and the flag beside it marks
        // an order as open.
        prefs.saved_order = """{"order_id":"7","order_status":"ACCEPTED","driver_key":"d1","driver_name":"Sami"}"""
        prefs.IS_there_Order = true
        val maps = openMap()
        assertEquals("We have found an incomplete order. Do you want to continue tracking the order?", dialog().message())
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        pass(100)
        assertEquals(TimeLineTracking::class.java.name, shadowOf(maps).nextStartedActivity.component!!.className)

        // A second map screen finds the same saved order, so the offer shows again and is declined
        // this time.
        val again = openMap()
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        pass(100)
        assertNull(shadowOf(again).nextStartedActivity)
        assertEquals("You can track order from order history", ShadowToast.getTextOfLatestToast())
    }
}
