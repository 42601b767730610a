package com.telteza.transporter.ui.map

import com.telteza.transporter.data.local.data.mapModel.Direction
import com.telteza.transporter.data.local.data.remote.api.CallBack
import com.telteza.transporter.helper.Alert
import com.google.android.gms.maps.model.LatLng

/**
 * Runs on the UI thread once the Directions answer for pickup to drop-off is in: stores the trip
 * distance and time, draws the route, then checks that the pickup (the route's start) lies in a
 * service area and shows the price panel, or tells the user the pickup is outside the area.
 */
class DirectionSuccessRunnable(
    private val activity: MapsActivity,
    private val routeStart: LatLng,
    private val routes: List<Direction.Route?>?,
    private val response: Direction
) : Runnable {

    override fun run() {
        val riderLocations = activity.riderLocations!!
        val leg = routes!![0]!!.legs!![0]!!
        riderLocations.route = routes.filterNotNull()
        riderLocations.calculatedKM = leg.distance!!.text
        riderLocations.calculatedKMValue = leg.distance!!.value.toString()
        riderLocations.calculatedTime = leg.duration!!.text
        riderLocations.calculatedTimeValue = leg.duration!!.value.toString()
        activity.currentposition = routeStart
        activity.drawDirectionpathLine(riderLocations.route)
        activity.isInServiceArea(routeStart, object : CallBack {
            override fun SUCCESS(jsonObject: String) {
                activity.dialogSpot!!.dismiss()
                activity.showPriceAndInfo(riderLocations)
                activity.heightMapTo(0.45f)
            }

            override fun ERROR(msg: String) {
                activity.dialogSpot!!.dismiss()
                Alert.getInstance().showMessageError(activity, "Sorry, the pickup location is outside our service area")
            }
        })
    }
}
