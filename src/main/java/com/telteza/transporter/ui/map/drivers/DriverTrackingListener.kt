/*
 * Declares callbacks for driver events: bulk refreshes, hiding or clearing cars, closest-driver
 * searches and single-driver add, update or removal. Each method has an empty default body, so
 * implementers override only the events they need.
 */
package com.telteza.transporter.ui.map.drivers

import com.telteza.transporter.data.local.data.RiderModel.DriverMap
import com.google.android.gms.maps.model.LatLng

interface DriverTrackingListener {

    fun startTrackingDrivers() {}

    fun didNeedToRefreshingDrivers(drivers: ArrayList<DriverMap>) {}

    fun didHideAllCars() {}

    fun clearMapFromDriver() {}

    fun didKillTrackingDriver() {}

    /**
     * Success callbacks carry their results, while the matching fail callbacks take no arguments.
     */
    fun didFindClosest5DriverSuccess(driversKeys: ArrayList<DriverMap>) {}

    fun didFindClosest5DriverFail() {}

    fun removeSingleDriver(index: Int, key: String) {}

    fun addSingleDriver(key: String, index: Int, driverLoc: LatLng) {}

    fun updateSingleDriver(index: Int, driverLoc: LatLng) {}

    fun didFindClosestDriverSuccess(driverKey: String, latlng: LatLng) {}

    fun didFindClosestDriverFail() {}
}
