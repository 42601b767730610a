/*
 * Optional callbacks for driver lookups and sends. Every method has an empty default body, so
 * implementers such as requestBooking override only the outcomes they handle.
 */
package com.telteza.transporter.ui.map

import com.telteza.transporter.data.local.data.mapModel.Direction
import com.firebase.geofire.GeoLocation

interface DriverDelegate {

    fun didFindDriverFail() {}
    fun didSendDriverFail() {}
    fun didFindDriverSuccess(driverKey: String, Driverlocation: GeoLocation) {}
    fun didSendDriverSuccess( ) {}
    fun didGetNearestDriverDirectionSuccess(response: Direction, isDraw: Boolean) {}
    fun didGetNearestDriverDirectionFail() {}

}
