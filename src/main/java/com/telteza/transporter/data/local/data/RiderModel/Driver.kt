/*
 * Holds four driver string fields, each defaulting to empty, serializable.
 */
package com.telteza.transporter.data.local.data.RiderModel

import java.io.Serializable

class Driver : Serializable {
    var driverTrip :String = ""
    var driverName :String = ""
    var driverkey :String = ""
    var driverRate :String = ""
}
