/*
 * Callback contract for route and reverse-geocoding results: a route request ends in success,
 * failure or empty, and each geocoder lookup reports searching, success or failure, tagged with
 * its LocationSelectType.
 */
package com.telteza.transporter.ui.map

import android.location.Address

import com.telteza.transporter.data.local.data.mapModel.Direction
import com.google.android.gms.maps.model.LatLng

interface DirectionDelegate {

    fun didDirectionEmpty()
    fun didGetDirectionFail(msg: String)
    fun didGetDirectionSuccess(response: Direction, isDraw: Boolean)
    fun didGetGeocoderSearching(type: LocationSelectType)
    fun didGetGeocoderSuccess(adress: Address, strAddress: String, loc: LatLng, type: LocationSelectType)
    fun didGetGeocoderFail(msg: String, type: LocationSelectType)

}
