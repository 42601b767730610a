package com.telteza.transporter.data.local.data

import java.io.Serializable

/**
 * A point as sent to the driver with a booking.
 */
class Coordinate : Serializable {
    var latitude: Double = 0.0
    var longitude: Double = 0.0
}
