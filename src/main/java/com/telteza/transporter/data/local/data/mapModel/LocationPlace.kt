/*
 * Pairs a map LatLng with an address, a name that defaults to empty, and a CellTypeAdpater that
 * defaults to ITEM.
 */
package com.telteza.transporter.data.local.data.mapModel

import com.telteza.transporter.ui.adapters.CellTypeAdpater
import com.google.android.gms.maps.model.LatLng

class LocationPlace(
    var loc: LatLng,
    var address: String,
    var name: String = "",
    var type: CellTypeAdpater = CellTypeAdpater.ITEM
) {
}
