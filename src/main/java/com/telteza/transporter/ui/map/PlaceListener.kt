package com.telteza.transporter.ui.map

import android.util.Log
import com.google.android.gms.common.api.Status
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener

/**
 * Listener of the map screen's destination autocomplete box; like the pickup box's listener it
 * logs the chosen place or the error.
 */
class PlaceListener : PlaceSelectionListener {

    override fun onPlaceSelected(place: Place) {
        Log.d("places_jdoe", "" + place)
    }

    override fun onError(status: Status) {
        Log.d("places jdoe", "" + status)
    }
}
