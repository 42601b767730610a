/*
 * Supplies rider-layout contents for Google Maps marker info windows, drawn inside the map's
 * default window frame.
 */
package com.telteza.transporter.helper.map

import android.app.Activity
import android.content.Context
import android.view.View
import com.telteza.transporter.R
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

class CustomInfoWindow(ctx: Context) : GoogleMap.InfoWindowAdapter {

    private val context: Context? = ctx

    /**
     * The marker is ignored, and a context that is not an Activity makes the cast throw.
     */
    override fun getInfoContents(marker: Marker): View {
        // Inflates the custom rider info window layout as the window contents
        return (context as Activity).layoutInflater.inflate(R.layout.custome_rider_info_window, null)
    }

    override fun getInfoWindow(marker: Marker): View? {
        // Returning null makes the map call getInfoContents and keep its default frame.
        return null
    }
}
