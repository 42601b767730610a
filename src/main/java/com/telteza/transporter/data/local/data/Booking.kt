/*
 * Serializable record of one booking: progress flags, user, driver and order identifiers,
 * addresses, and stage times kept as strings.
 */
package com.telteza.transporter.data.local.data

import com.google.android.gms.maps.model.LatLng
import java.io.Serializable

class Booking:Serializable{
    var canceled = false
    var arrived = false
    var pickuped = false
    var droppedoff = false

    var user_name: String? = ""
    var user_id: String? = ""
    var user_key: String? = ""

    var driver_key: String? = ""
    var driver_name: String? = ""

    var order_id: String? = ""
    var order_status: String? = ""
    var timestamp = ""

    var pickupaddress = ""
    var dropoffaddress = ""

    /**
     * Transient location fields are skipped by Java serialization, so a deserialized Booking has
     * them null until they are set again.
     */
    @Transient
    var driverlocation:LatLng?=null
    @Transient
    var pickuplocation:LatLng?=null
    @Transient
    var dropofflocation:LatLng?=null


    var arrivetime = ""
    var pickuptime = ""
    var dropofftime = ""
    var completetime = ""
    var accepted = false
}
