/*
 * Holds one order's tracking state as a Java Serializable object. The three LatLng fields are
 * marked @Transient, so serialization leaves them out and only the order, driver, status and price
 * fields are carried across.
 */
package com.telteza.transporter.data.local.data.mapModel

import com.google.android.gms.maps.model.LatLng

import java.io.Serializable

class TrackingModel(
        var orderID: String = "",
        @Transient
        var driverLocation: LatLng = LatLng(0.0,0.0) ,
        @Transient
        var pickupLocation: LatLng= LatLng(0.0,0.0),
        @Transient
        var dropOffLocation: LatLng= LatLng(0.0,0.0),
        var driverKey: String = "",
        var isPickuped: Boolean = false,
        var isArrived: Boolean = false,
        var driverName:String = "Captin",
        var price: String = "0.0"
):Serializable{

}
